package com.taldevia.mail.manager.receiver.imap;

import com.taldevia.mail.manager.model.persistence.xml.XMLMessage;
import com.taldevia.mail.model.xml.XMLMail;
import com.taldevia.manager.platform.EmptyPlatformManagerImpl;
import com.taldevia.manager.platform.IPlatformManager;
import com.taldevia.util.Util;
import com.taldevia.util.file.FileUtil;

import java.util.Properties;

import javax.mail.internet.MimeMessage;

public class GMailIMapReceiver extends MailIMapReceiver
{
    public GMailIMapReceiver(IPlatformManager aManager,
                             String aUser,
                             String aPassword) throws Exception
    {
        super(aManager,"imap.gmail.com",993,"imaps", aUser, aPassword);
    }

    public Properties buildProperties()
    {
        Properties aProperties;

        aProperties=new Properties();
        aProperties.setProperty("mail.imap.socketFactory.class","javax.net.ssl.SSLSocketFactory");
        aProperties.setProperty("mail.imap.socketFactory.fallback","false");

        return aProperties;
    }

    public static void main(String[] args)
    {
        try
        {
            GMailIMapReceiver aReceiver;
            String aFolderId;
            StringBuilder buffer;

            aReceiver=new GMailIMapReceiver(new EmptyPlatformManagerImpl(),"jane.sample@mail.example", "PASSWORD");
            aReceiver.start();
            
            System.out.println(aReceiver.getRootFolder());
            aFolderId="imaps://jane.sample%40mail.example@imap.gmail.com:993/INBOX";
            buffer=new StringBuilder();
            buffer.append("\n<html>");
            for(XMLMessage aMessage : aReceiver.getXMLMessages(aFolderId))
            {
                MimeMessage aFullMessage;
                XMLMail aMail;

                aFullMessage=aReceiver.getFullMessage(aFolderId,aMessage.getUniqueId());
                aMail=new XMLMail(aFullMessage);
                System.out.println("---------------------------------------------");
                if (aMail.getFrom().toString().equals("emailpub@milimel.com"))
                {
                    String aHtml;
                    String aLink;

                    System.out.println(aMail.getFrom()+"/"+aMail.getSubject());

                    aHtml=aMail.getContentPart().getHtmlContent();
                    aLink=Util.retrieveString(aHtml,"http://www.milimel.com/tag/tag_ouverture.asp?log=901539","'");
                    aLink="http://www.milimel.com/tag/tag_ouverture.asp?log=901539"+aLink;
                    System.out.println(aLink);

                    buffer.append("\n<b>").append(aMail.getSubject()).append("</b>");
                    buffer.append("\n<img src='").append(aLink).append("' width='10' height='10'/>");
                    buffer.append("\n<br/>");

                }
            }
            buffer.append("\n</html>");
            System.out.println(buffer);
            FileUtil.setContent("C:/jsample/test/milimel/test.html",buffer.toString());

            aReceiver.stop();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        System.exit(0);
    }
}
