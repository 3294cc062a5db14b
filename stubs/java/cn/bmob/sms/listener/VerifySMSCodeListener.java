// Stand-in for the Bmob SMS SDK: result of BmobSMS.verifySmsCode (ex == null means the code matched).
package cn.bmob.sms.listener;

import cn.bmob.sms.exception.BmobException;

public abstract class VerifySMSCodeListener {

    public abstract void done(BmobException ex);
}
