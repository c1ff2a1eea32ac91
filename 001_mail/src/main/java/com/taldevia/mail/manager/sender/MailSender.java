package com.taldevia.mail.manager.sender;

import com.taldevia.mail.model.Mail;
import com.taldevia.manager.log.ILoggerManager;
import com.taldevia.manager.start.SubStartableManagerImpl;
import com.taldevia.util.Util;
import com.taldevia.util.task.ThreadUtil;

import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;

public class MailSender extends SubStartableManagerImpl
{
    private ExecutorService service;
    private final String host;
    private final int port;
    private final String login;
    private final String password;
    private Authenticator authenticator;
    private Session session;
    private final AtomicInteger mailCount;

    public MailSender(ILoggerManager aManager,
                      String aHost,
                      int aPort,
                      String aLogin,
                      String aPassword)
    {
        super(aManager);
        this.service=ThreadUtil.newFixedThreadPool(MailSender.class,1);
        this.host=aHost;
        this.port=aPort;
        this.login=aLogin;
        this.password=aPassword;
        this.mailCount=new AtomicInteger(0);
    }

    public String getHost()
    {
        return(host);
    }

    public int getPort()
    {
        return(port);
    }

    public String getLogin()
    {
        return(login);
    }

    public String getPassword()
    {
        return(password);
    }

    public Session getSession()
    {
        return(session);
    }

    public int getMailCount()
    {
        return(mailCount.get());
    }

    @Override
    protected void specificStart() throws Exception
    {
        this.authenticator=createAuthenticator();
        this.session=createSession();
        this.mailCount.set(0);
        // A stopped pool takes no more mail: a new one when started again
        if (service.isShutdown())
        {
            this.service=ThreadUtil.newFixedThreadPool(MailSender.class,1);
        }
    }

    protected Properties buildProperties()
    {
        Properties aProperties;

        aProperties=new Properties();
        aProperties.put("mail.smtp.host",host);
        if (port>0)
        {
            aProperties.put("mail.smtp.port",String.valueOf(port));
        }
        if (authenticator!=null)
        {
            aProperties.put("mail.smtp.auth",String.valueOf(true));
        }
        return(aProperties);
    }

    protected Authenticator createAuthenticator()
    {
        if (!Util.isEmptyOrNull(login))
        {
            return(new Authenticator()
                       {
                           protected PasswordAuthentication getPasswordAuthentication()
                           {
                               return(new PasswordAuthentication(MailSender.this.login,MailSender.this.password));
                           }
                       });
        }
        else
        {
            return(null);
        }
    }

    protected Session createSession()
    {
        if (authenticator!=null)
        {
            return(Session.getInstance(buildProperties(),authenticator));
        }
        else
        {
            return(Session.getInstance(buildProperties()));
        }
    }

    @Override
    protected void specificStop() throws Exception
    {
        service.shutdown();
        while (!service.isTerminated())
        {
            Thread.sleep(1000);
        }
    }

    public void sendUnsync(final Mail aMail)
    {
        FutureTask<Boolean> aFuture;

        mailCount.incrementAndGet();
        aFuture=new FutureTask<Boolean>(new Callable<Boolean>()
                                            {
                                                 @Override
                                                 public Boolean call()
                                                 {
                                                     try
                                                     {
                                                         MailSender.this.send(aMail);
                                                         return(Boolean.TRUE);
                                                     }
                                                     catch(Exception e)
                                                     {
                                                         e.printStackTrace();
                                                         MailSender.this.warning(e.getMessage());
                                                         return(Boolean.FALSE);
                                                     }
                                                     finally
                                                     {
                                                         mailCount.decrementAndGet();
                                                     }
                                                 }
                                             }
                                        );
        service.execute(aFuture);
    }

    public void send(Mail aMail) throws Exception
    {
        try
        {
            Transport.send(aMail.getMessage(session));
            if (isInfoEnabled())
            {
                info("A mail has been successfully sent to("+Util.formatAsString(aMail.getTOList(),';')+") > "+aMail.getSubject());
            }
        }
        catch(Exception e)
        {
            throw new Exception("Unable to send mail to("+Util.formatAsString(aMail.getTOList(),';')+")",e);
        }
    }
}
