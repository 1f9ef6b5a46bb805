/*
 * Holds a success flag that starts false, an error message and a Long tick value, each set and
 * read through plain accessors that check nothing and accept null.
 */
package com.jalvano.model;

public class ReturnBoolean {
	
	private Boolean isOK = false;
	
	public void setIsOK(Boolean given) {
		this.isOK = given;
	}
	
	public Boolean getIsOK() {
		return this.isOK;		
	}
	
	// errorMessage	
	private String errorMessage;
	
	public void setErrorMessage(String given) {
		this.errorMessage = given;
	}
	
	public String getErrorMessage() {
		return this.errorMessage;
	}
	
	// tickReturn	
	private Long  tickReturn;
	
	public void setTickReturn(Long  given) {
		this.tickReturn = given;
	}
	
	public Long getTickReturn() {
		return this.tickReturn;
	}
	
}
