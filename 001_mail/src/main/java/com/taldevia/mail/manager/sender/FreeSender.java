package com.taldevia.mail.manager.sender;

import com.taldevia.manager.log.ILoggerManager;

import java.util.Properties;

public class FreeSender extends MailSender
{
    public FreeSender(ILoggerManager aManager, String aLogin, String aPassword)
    {
        super(aManager,"smtp.free.fr",587 ,aLogin,aPassword);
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
    }
}
