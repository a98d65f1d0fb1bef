/*
 * Checked exception that offers the standard Exception constructors: message only, message with
 * cause, or cause only.
 */
package com.quavidor.bangbang.exceptions;

public class BangXMPPException extends Exception{

	private static final long serialVersionUID = 1L;
	public BangXMPPException(String message){
        super(message);
    }
	public BangXMPPException(String message,Throwable e){
        super(message,e);
    }
	public BangXMPPException(Throwable e){
        super(e);
    }
}
