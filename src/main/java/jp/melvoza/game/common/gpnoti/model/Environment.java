package jp.melvoza.game.common.gpnoti.model;

/**
 * 実行環境の種類
 */
public enum Environment {
    
    /** 本番環境 */
    production,
    /** 開発環境 */
    development
}
