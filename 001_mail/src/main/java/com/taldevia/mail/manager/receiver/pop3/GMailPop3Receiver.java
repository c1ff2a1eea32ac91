package com.taldevia.mail.manager.receiver.pop3;

import com.taldevia.mail.manager.model.persistence.xml.XMLMessage;
import com.taldevia.mail.manager.receiver.MailReceiver;
import com.taldevia.mail.model.MailUtil;
import com.taldevia.manager.log.ILoggerManager;
import com.taldevia.manager.platform.EmptyPlatformManagerImpl;

import javax.mail.internet.MimeMessage;

public class GMailPop3Receiver extends MailReceiver
{
    public GMailPop3Receiver(ILoggerManager aManager, String aUser, String aPassword) throws Exception
    {
        super(aManager,"pop.gmail.com",995,"pop3s",aUser,aPassword);
    }

    public static void main(String[] args)
    {
        try
        {
            GMailPop3Receiver aReceiver;
            String aFolderId;

            aReceiver=new GMailPop3Receiver(new EmptyPlatformManagerImpl(),"jane.sample@mail.example", "PASSWORD");
            aReceiver.start();

            aFolderId="pop3s://jane.sample%40mail.example@pop.gmail.com:995/INBOX";
            for(XMLMessage aMessage : aReceiver.getXMLMessages(aFolderId))
            {
                MimeMessage aFullMessage;
                String aHtml;

                aFullMessage=aReceiver.getFullMessage(aFolderId,aMessage.getUniqueId());
                aHtml=MailUtil.getContentString(aFullMessage.getContent());
                System.out.println(aMessage);
                System.out.println(aHtml);
            }

            aReceiver.stop();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        System.exit(0);
    }
}
