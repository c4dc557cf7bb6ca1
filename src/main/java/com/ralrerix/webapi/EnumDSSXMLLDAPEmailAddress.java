package com.ralrerix.webapi;

/**
 * Each ID is 32 uppercase hexadecimal digits with no braces or dashes. A value compared against
 * these by string equality must be in that same form and case.
 */
public interface EnumDSSXMLLDAPEmailAddress{

    /**CLSID of Mail Client: Generic E-mail*/
    String GENERIC_EMAIL = "1D2E6D168A7711D4BE8100B0D04B6F0B";

    /**
     * CLSID of Mail Client:Microsoft Outlook
     */
    String MICROSOFT_OUTLOOK = "719D165ADFFE4A4D804E93D7A0C6CDE7";

    /**
     * CLSID of Mail Client:Microsoft Outlook Express
     */
    String MICROSOFT_OUTLOOK_EXPRESS = "613C9B11E72A4628B3A4EFC8F255A868";

    /**
     * CLSID of Mail Client:Microsoft Outlook Web Access
     */
    String MICROSOFT_OUTLOOK_WEB_ACCESS = "90A4E643AE704A15BA60B08AA86D9638";

    /**
     * CLSID of Mail Client:Webmail
     */
    String WEBMAIL = "8D6C107EBD0F46EDB4365991E812C055";
}
