/*
 * Writes parameter text into one shared StringBuilder. Each ParamAppender opens a group with " ("
 * and appends "name value" pairs; a ", " separator comes before every pair except the first. No
 * closing parenthesis is appended here.
 */
package com.garbelio.webcam.utils;

/** Composes lists of parameter pairs. */
public final class ParamListBuilder{
	
	public boolean changed = false;
	/** Aggregator for parameter strings. */
	public StringBuilder builder =
			new StringBuilder();
	
	public static final class ParamAppender{
		public ParamListBuilder owner;
		public boolean hasPairs = false;
		
		public ParamAppender(ParamListBuilder parent){
			owner = parent;
			owner.builder.append(" (");
		}
		
		public ParamAppender addParam(String name, String value){
			if (hasPairs) owner.builder.append(", ");
			owner.builder.append(name);
			owner.builder.append(' ');
			owner.builder.append(value);
			hasPairs = true;
			return this;
		}

	}

}
