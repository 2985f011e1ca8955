/*
 * Holds an ad's width and height in two states, default and expanded, plus an integer scaling
 * factor for each, as plain int fields with accessors. Every value starts at 0 until it is set,
 * and nothing ties the expanded size to the default one.
 */
package com.bellemex.internal.entity;

public class AdDimensionObject {
	
	/**
	 * Positions 0, 1 and 2, labelled width, height and scale; the instance values below are held
	 * in separate named fields, not in an array that these positions would index.
	 */
	public static final int WIDTH_INDEX  = 0;
	public static final int HEIGHT_INDEX = 1;
	public static final int SCALE_INDEX  = 2;
	
	private int defaultAdWidth;
	private int defaultAdHeight;
	
	private int expandedAdWidth;
	private int expandedAdHeight;
	private int defaultScalingFactor;
	private int expandedScalingFactor;

	public int getDefaultAdWidth() {
		return defaultAdWidth;
	}

	public void setDefaultAdWidth(int defaultAdWidth) {
		this.defaultAdWidth = defaultAdWidth;
	}

	public int getDefaultAdHeight() {
		return defaultAdHeight;
	}

	public void setDefaultAdHeight(int defaultAdHeight) {
		this.defaultAdHeight = defaultAdHeight;
	}

	public int getExpandedAdHeight() {
		return expandedAdHeight;
	}

	public void setExpandedAdHeight(int expandedAdHeight) {
		this.expandedAdHeight = expandedAdHeight;
	}

	public int getExpandedAdWidth() {
		return expandedAdWidth;
	}

	public void setExpandedAdWidth(int expandedAdWidth) {
		this.expandedAdWidth = expandedAdWidth;
	}

	public int getDefaultScalingFactor() {
		return defaultScalingFactor;
	}

	/**
	 * The parameter is named adScalingFactor, but the value lands in defaultScalingFactor;
	 * setExpandedScalingFactor below uses the same parameter name for the other field.
	 */
	public void setDefaultScalingFactor(int adScalingFactor) {
		this.defaultScalingFactor = adScalingFactor;
	}
	
	public void setExpandedScalingFactor(int adScalingFactor) {
		this.expandedScalingFactor = adScalingFactor;
	}
}
