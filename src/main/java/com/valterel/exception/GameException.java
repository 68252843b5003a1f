package com.valterel.exception;

/** Raised by the levels when a level is set up wrongly. */
public class GameException extends Exception {

	private static final long serialVersionUID = 1L;

	public GameException(String message) {
		super(message);
	}
}
