// Stand-in for the Bmob SMS SDK: result of BmobSMS.requestSMSCode (ex == null means the code was sent).
package cn.bmob.sms.listener;

import cn.bmob.sms.exception.BmobException;

public abstract class RequestSMSCodeListener {

    public abstract void done(Integer smsId, BmobException ex);
}
