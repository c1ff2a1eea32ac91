package com.taldevia.mail.manager.receiver.pop3;

import com.taldevia.mail.manager.receiver.MailReceiver;
import com.taldevia.manager.log.EmptyLoggerImpl;
import com.taldevia.manager.log.ILoggerManager;

public class HotmailPop3Receiver extends MailReceiver
{
    public HotmailPop3Receiver(ILoggerManager aManager, String aUser, String aPassword) throws Exception
    {
        super(aManager,"pop3.live.com",995,"pop3s",aUser,aPassword);
    }

    public static void main(String[] args)
    {
        try
        {
            HotmailPop3Receiver aReceiver;

            aReceiver=new HotmailPop3Receiver(new EmptyLoggerImpl(),"john.sample@mail.example", "PASSWORD");
            aReceiver.start();
            aReceiver.stop();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
