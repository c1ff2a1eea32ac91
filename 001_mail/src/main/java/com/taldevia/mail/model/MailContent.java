/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.taldevia.mail.model;

public class MailContent {

}
