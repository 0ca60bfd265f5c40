package jp.melvoza.game.common.gpnoti;

/**
 * GpNoti system exception
 */
public class GpNotiException extends RuntimeException {

    /**
     * Unchecked, so save and register callers need not declare it; GpNoti catches it on each
     * worker thread.
     */
    private static final long serialVersionUID = 1L;

    /**
     * デフォルトコンストラクタ
     */
    public GpNotiException() {
        super();
    }

    /**
     * コンストラクタ
     * 
     * @param detailMessage メッセージ
     */
    public GpNotiException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * コンストラクタ
     * 
     * @param throwable Throwableオブジェクト
     */
    public GpNotiException(Throwable throwable) {
        super(throwable);
    }

    /**
     * コンストラクタ
     * 
     * @param detailMessage メッセージ
     * @param throwable Throwableオブジェクト
     */
    public GpNotiException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
