package com.fenrovo.android.exceptions;

/**
 * Exception carrying server error text. The is...Error checks below classify it by matching that
 * text, so they depend on the exact wording.
 */
public class QueryException extends Exception
{
	private static final long serialVersionUID = 1L;
	public static final String NOT_LOGGED_IN = "Not Logged In";
	public static final String AUTH_FAILED = "Authentication Failed";
	public static final String INVALID_RIGHTS = "Invalid Rights";
	
	public QueryException()
	{
		
	}
	
	public QueryException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public QueryException(Exception e)
	{
		super(e);
	}
	
	/* Checks to see if the query exception represents
	 * an invalid login or authentication attempt
	 */
	public boolean isAuthenticationError()
	{
		// An authentication failure may appear anywhere in the message, but "Not Logged In" must
		// be the whole message.
		return this.getMessage() != null &&
				(this.getMessage().contains(QueryException.AUTH_FAILED) || this.getMessage().equals(QueryException.NOT_LOGGED_IN));
	}
	
	public boolean isInvalidRights()
	{
		return this.getMessage() != null && this.getMessage().contains(QueryException.INVALID_RIGHTS);
	}
	
	public boolean isPasswordError()
	{
		// Matched by suffix, so any text may come before these phrases.
		return this.getMessage() != null &&
				this.getMessage().endsWith("Invalid username or password");
	}
	
	public boolean isSubscriptionError()
	{
		return this.getMessage() != null &&
                this.getMessage().endsWith("Subscription Required");
	}

	@Override
	public String getMessage()
	{
		String message = super.getMessage();
		if (message == null)
			return null;
		// Removes the class name and every colon, including colons inside the server text, and the
		// space a wrapped message starts with, before the checks see it.
		return message.replace("com.fenrovo.android.exceptions.QueryException", "").replace(":", "").trim();
	}
}
