package com.taldevia.mail.model;

/**
 * Representation of a Email Identifier. This class is immutable. 
 * 
 * 
 */
public class EmailIdentifier {
    
    private final String name;
    private final String domain;
    private final String localDomain;

    public EmailIdentifier(String anAddress) {
        final int arobaseIndex = anAddress.indexOf('@');
        final int dotIndex = anAddress.indexOf('.', arobaseIndex);
        name = anAddress.substring(0, arobaseIndex);
        domain = anAddress.substring(arobaseIndex + 1, dotIndex);
        localDomain = anAddress.substring(dotIndex + 1, anAddress.length());
    }

    /**
     * Get the Email Identifier Name
     * 
     * @return the Name
     */
    public String getName() {
        return name;
    }

    /**
     * Get the Email Identifier Domain.
     * 
     * @return the Domain
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Get the Email Identifier Local Domain.
     * 
     * @return the Local Domain
     */
    public String getLocalDomain() {
        return localDomain;
    }
}
