package com.taldevia.mail.manager.receiver.imap;

import com.taldevia.mail.manager.receiver.MailReceiver;
import com.taldevia.manager.platform.IPlatformManager;

public abstract class MailIMapReceiver extends MailReceiver
{
    public MailIMapReceiver(IPlatformManager aManager,
                            String aHost,
                            int aPort,
                            String aProtocol,
                            String aUser,
                            String aPassword) throws Exception
    {
        super(aManager,aHost,aPort,aProtocol,aUser,aPassword);
    }
}
