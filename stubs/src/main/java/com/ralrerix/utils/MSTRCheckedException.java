// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLUtils;

import java.util.Locale;

/**
 * Root of the checked exceptions: a message, an error code (0 when none is given), a localizable
 * message and a cause that can be replaced after construction.
 */
public class MSTRCheckedException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;
    private final transient LocalizableMessage localizableMessage;
    private Throwable cause;
    private transient ExceptionXMLHandler xmlHandler;
    private transient String handlerMessage;

    public MSTRCheckedException() {
        this((String) null, 0, null);
    }

    public MSTRCheckedException(String msg) {
        this(msg, 0, null);
    }

    public MSTRCheckedException(Throwable cause) {
        this(cause == null ? null : cause.toString(), 0, cause);
    }

    /**
     * The message is the text ErrorMsgLib gives for the code.
     */
    public MSTRCheckedException(int errorCode) {
        this(ErrorMsgLib.getAndFormatString(errorCode), errorCode, null);
    }

    public MSTRCheckedException(String msg, int errorCode) {
        this(msg, errorCode, null);
    }

    public MSTRCheckedException(String msg, int errorCode, Throwable cause) {
        super(msg);
        this.errorCode = errorCode;
        this.cause = cause;
        this.localizableMessage = null;
    }

    public MSTRCheckedException(LocalizableMessage message) {
        this(message, null);
    }

    /**
     * The message is the text of the localizable message; an MSTRMessage also gives the error
     * code.
     */
    public MSTRCheckedException(LocalizableMessage message, Throwable cause) {
        super(message == null ? null : message.getMessage());
        this.errorCode = message instanceof MSTRMessage ? ((MSTRMessage) message).getErrorCode() : 0;
        this.cause = cause;
        this.localizableMessage = message;
    }

    public MSTRCheckedException(int errorCode, Object[] args, Locale locale) {
        this(errorCode, args, null, locale);
    }

    public MSTRCheckedException(int errorCode, Object[] args, Throwable cause, Locale locale) {
        this(new MSTRMessage(errorCode, args, locale), cause);
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the localizable message given at construction, or else one whose text is
     * getMessage(). Never null.
     */
    public LocalizableMessage getLocalizableMessage() {
        if (localizableMessage != null) {
            return localizableMessage;
        }
        return new LocalizableMessage() {
            @Override
            public String getMessage() {
                return MSTRCheckedException.this.getMessage();
            }

            @Override
            public String toString() {
                return getMessage();
            }
        };
    }

    /**
     * Replaces the cause, also one given at construction.
     */
    public void setCause(Throwable cause) {
        this.cause = cause == this ? null : cause;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }

    /**
     * Same as setCause: the cause can be replaced at any time.
     */
    @Override
    public synchronized Throwable initCause(Throwable cause) {
        setCause(cause);
        return this;
    }

    /**
     * Returns the innermost cause, or this exception when it has none.
     */
    public Throwable getRootCause() {
        Throwable root = this;
        for (int i = 0; i < 100; i++) {
            Throwable next = root.getCause();
            if (next == null || next == root) {
                break;
            }
            root = next;
        }
        return root;
    }

    /**
     * Sets a handler that reads the message text out of an XML message. When the message is
     * well-formed XML and the handler gives a non-null message, that becomes getMessage().
     */
    public void setXMLHandler(ExceptionXMLHandler handler) {
        synchronized (this) {
            this.xmlHandler = handler;
            this.handlerMessage = null;
        }
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        ExceptionXMLHandler handler;
        synchronized (this) {
            if (handlerMessage != null) {
                return handlerMessage;
            }
            handler = xmlHandler;
            if (handler == null || message == null || !XMLUtils.isValidXML(message)) {
                return message;
            }
            try {
                SAXSupport.getInstance().parse(message, handler);
                handlerMessage = handler.getMessage();
            } catch (Exception e) {
                handlerMessage = null;
            }
            xmlHandler = null;
            return handlerMessage != null ? handlerMessage : message;
        }
    }

    /**
     * SAX handler that takes the message text out of an XML message; getMessage gives it, or
     * null when there is none.
     */
    public static abstract class ExceptionXMLHandler extends AbstractHandler {

        public abstract String getMessage();
    }
}
