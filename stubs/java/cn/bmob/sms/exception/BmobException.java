// Stand-in for the Bmob SMS SDK: the error a failed SMS request or check reports.
package cn.bmob.sms.exception;

public class BmobException extends Exception {

    private final int errorCode;

    public BmobException(int errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
