/*
 * Base for report bands: height and background colour are written as XML attributes, and each
 * control appears as a direct child element without a wrapping list element.
 */
package com.melvavio.topreport.adhoc.xml;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractBand {

	@XStreamAsAttribute
	int height;

	@XStreamAsAttribute
	String bgColor;
	
	@XStreamImplicit
	List<AbstractControl> controls = new ArrayList<AbstractControl>();
	
	public AbstractBand() {
		super();
	}

	/**
	 * Varargs controls are appended in the given order, so they keep that order in the XML.
	 */
	public AbstractBand(int height, String bgColor, AbstractControl... controls) {
		super();
		this.height = height;
		this.bgColor = bgColor;
		
		for(AbstractControl control : controls){
			this.controls.add(control);
		}
	}

	public int getHeight() {
		return height;
	}
	
	public void addControl(AbstractControl control){
		controls.add(control);
	}
	
	
	/**
	 * Returns the live list, so changes by the caller change the band.
	 */
	public List<AbstractControl> getControls() {
		return controls;
	}
	public void setControls(List<AbstractControl> controls) {
		this.controls = controls;
	}
	public void setHeight(int height) {
		this.height = height;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}
}
