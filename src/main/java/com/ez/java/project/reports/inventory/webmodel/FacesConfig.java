/*
 * Root model of a faces configuration. It holds lists of managed beans, navigation rules and
 * components, plus a single application, validator, converter and render kit. The constructor
 * fills every field with an empty list or a new object, so getters return non-null until a setter
 * stores null. addNr and addMb append to whichever list is held at the time.
 */
package com.ez.java.project.reports.inventory.webmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FacesConfig implements Serializable {
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor Inc.\n5737-B16\n\ufffd\ufffd Copyright Sample Vendor Inc. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n\n";
	
	private List<ManagedBeans>  	mb;
	private List<NavigationRule> 	nr;
	private Application 			application;
	private Validator 				validator;
	private Converter 				converter;
	private RenderKit				renderKit;
	private List<Component> 		components;
	
	public FacesConfig(){
		mb =  new ArrayList<ManagedBeans>();
		nr =  new ArrayList<NavigationRule>();
		application = new Application();
		validator   = new Validator();
		converter   = new Converter();
		renderKit   = new RenderKit();
		components  = new ArrayList<Component>();
	}

	
	public List<NavigationRule> getNr(){
		return nr;
	}
	
	/**
	 * Replaces the list by reference, so later addNr calls change the caller's list.
	 */
	public void setNr(List<NavigationRule> nR){
		nr = nR;
	}
	
	public List<ManagedBeans> getMb(){
		return mb;
	}
	
	public void setMb(List<ManagedBeans> mB){
		mb = mB;
	}
	
	/**
	 * Appends to the current list; after setNr(null) this call throws NullPointerException.
	 */
	public void addNr(NavigationRule nRule){
		nr.add(nRule);
	}
	
	public void addMb(ManagedBeans mb1){
		mb.add(mb1);
	}

	public Application getApplication(){
		return application;
	}
	
	public void setApplication(Application a){
		application = a;
	}

	public Validator getValidator(){
		return validator;
	}
	
	public void setValidator(Validator v){
		validator = v;
	}
	
	
	public Converter getConverter(){
		return converter;
	}
	
	public void setConverter(Converter c){
		converter = c;
	}
	
	public RenderKit getRenderKit(){
		return renderKit;
	}
	
	public void setRenderKit(RenderKit r){
		renderKit = r;
	}
	
	public List<Component> getComponents() {
		return components;
	}

	/**
	 * Components have no add method; callers add through getComponents or replace the whole list
	 * here.
	 */
	public void setComponents(List<Component> components) {
		this.components = components;
	}
}
