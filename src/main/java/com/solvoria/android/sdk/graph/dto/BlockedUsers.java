package com.solvoria.android.sdk.graph.dto;

/**
 * ブロックリスト
 */
public class BlockedUsers extends Users {
}
