package com.taldevia.mail.manager.sender;

import com.taldevia.datatype.email.Email;
import com.taldevia.mail.model.Mail;
import com.taldevia.manager.log.EmptyLoggerImpl;
import com.taldevia.manager.log.ILoggerManager;

import java.util.Properties;

public class HotmailSender extends MailSender
{
    public HotmailSender(ILoggerManager aManager, String aLogin, String aPassword)
    {
        super(aManager,"smtp.live.com",587,aLogin,aPassword);
    }

    @Override
    protected Properties buildProperties()
    {
        Properties aProperties;

        aProperties=super.buildProperties();
        aProperties.put("mail.smtp.starttls.enable",String.valueOf(true));

        return(aProperties);
    }

    public static void main(String[] args)
    {
        try
        {
            HotmailSender aSender;
            Mail aMail;

            aSender=new HotmailSender(new EmptyLoggerImpl(),"john.sample@mail.example","PASSWORD");
            aSender.start();

            aMail=new Mail(new Email("john.sample@mail.example"),Email.getAsEmailList("john.sample@mail.example"),null,null,"test",null,"test");
            aSender.send(aMail);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        System.exit(0);
    }
}
