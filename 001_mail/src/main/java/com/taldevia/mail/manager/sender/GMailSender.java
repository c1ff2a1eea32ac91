package com.taldevia.mail.manager.sender;

import com.taldevia.manager.log.ILoggerManager;

import java.util.Properties;

public class GMailSender extends MailSender
{
    public GMailSender(ILoggerManager aManager, String aLogin, String aPassword)
    {
        super(aManager,"smtp.gmail.com",465,aLogin,aPassword);
    }

    @Override
    protected Properties buildProperties()
    {
        Properties aProperties;

        aProperties=super.buildProperties();
        aProperties.put("mail.smtp.socketFactory.port",String.valueOf(getPort()));
        aProperties.put("mail.smtp.socketFactory.class","javax.net.ssl.SSLSocketFactory");

        return(aProperties);
    }

    public static void main(String[] args)
    {
    }
}
