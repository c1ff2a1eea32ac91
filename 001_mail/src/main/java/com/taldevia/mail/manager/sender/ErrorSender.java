package com.taldevia.mail.manager.sender;

import com.taldevia.datatype.email.Email;
import com.taldevia.datatype.list.EmailList;
import com.taldevia.mail.model.Mail;
import com.taldevia.manager.log.ILoggerManager;
import com.taldevia.util.Util;
import com.taldevia.util.date.DateUtil;
import com.taldevia.util.error.ErrorUtil;
import com.taldevia.util.string.StringUtil;

import java.util.Calendar;

public class ErrorSender implements ILoggerManager.IloggerListener
{
    private final String productName;
    private final Email from;
    private final EmailList to;
    private final MailSender sender;

    public ErrorSender(String aProductName,
                       MailSender aSender,
                       Email aFrom,
                       EmailList aTo)
    {
        this.productName=aProductName;
        this.sender=aSender;
        this.from=aFrom;
        this.to=aTo;
    } 

    public void onDebug(String aText)
    {
    }

    public void onError(String aText)
    {
        try
        {
            send(aText);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onError(Throwable anException)
    {
        try
        {
            send(anException);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onInfo(String aText)
    {
    }

    public void onWarning(String aText)
    {
    }

    /**
     * The text as HTML shows it: a trace's "<init>" and the markup of a message are kept as text.
     */
    private static String escape(String aText)
    {
        return(aText.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;"));
    }

    private void send(Throwable anException) throws Exception
    {
        String aSubject;
        String aMessage;
        StringBuilder buffer;

        aSubject=ErrorUtil.getErrorMessage(anException);
        aMessage=ErrorUtil.formatError(anException);

        buffer=new StringBuilder();
        buffer.append("<table>");
        buffer.append("<tr>");
        buffer.append("<td>");
        buffer.append(DateUtil.formatDate(Calendar.getInstance().getTime()));
        buffer.append("</td>");
        buffer.append("</tr>");
        for (String aToken : Util.parseAsStringArray(aMessage, '\n'))
        {
            buffer.append("<tr>");
            buffer.append("<td>");
            buffer.append(escape(aToken));
            buffer.append("</td>");
            buffer.append("</tr>");
        }
        buffer.append("</table>");

        sender.send(new Mail(from,to,null,null,"["+productName+"] ERROR -> "+aSubject,null,buffer.toString()));
    }

    private void send(String aMessage) throws Exception
    {
        String aSubject;
        StringBuilder buffer;

        aSubject=StringUtil.cutContent(aMessage,100);

        buffer=new StringBuilder();
        buffer.append("<table>");
        buffer.append("<tr>");
        buffer.append("<td>");
        buffer.append(DateUtil.formatDate(Calendar.getInstance().getTime()));
        buffer.append("</td>");
        buffer.append("</tr>");
        for (String aToken : Util.parseAsStringArray(aMessage, '\n'))
        {
            buffer.append("<tr>");
            buffer.append("<td>");
            buffer.append(escape(aToken));
            buffer.append("</td>");
            buffer.append("</tr>");
        }
        buffer.append("</table>");

        sender.send(new Mail(from,to,null,null,"["+productName+"] ERROR -> "+aSubject,null,buffer.toString()));
    }
}
