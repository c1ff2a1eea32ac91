package com.taldevia.mail.manager.sender;

import com.taldevia.datatype.email.Email;
import com.taldevia.mail.model.Mail;
import com.taldevia.manager.log.EmptyLoggerImpl;
import com.taldevia.manager.log.ILoggerManager;

public class OTCEXSender extends MailSender
{
    public OTCEXSender(ILoggerManager aManager)
    {
        super(aManager,"smtp.company.example",-1,null,null);
    }

    public static void main(String[] args)
    {
        try
        {
            OTCEXSender aSender;
            Mail aMail;

            aSender=new OTCEXSender(new EmptyLoggerImpl());
            aSender.start();

            aMail=new Mail(new Email("john.sample@company.example"),Email.getAsEmailList("john.sample@company.example"),null,null,"test",null,"test");
            aSender.send(aMail);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        System.exit(0);
    }
}
