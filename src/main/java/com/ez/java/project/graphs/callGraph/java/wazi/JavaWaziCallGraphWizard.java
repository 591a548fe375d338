/*
 * Wizard that checks the four call-graph options entered on its options page (package, class,
 * method and depth) and stores them in a property map. performFinish runs the base finish first
 * and then finish. finish validates each field, shows or hides that field's error decorator, and
 * only when all four pass writes them under packageTxt, classNameTxt, methodNameTxt and depthTxt.
 * getMap, getValue and set expose that map; close empties it and drops it.
 */
package com.ez.java.project.graphs.callGraph.java.wazi;

import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.java.project.model.JavaProject;
import com.ez.workspace.analysis.dialog.filtereddialog.AbstractSelectionWizard;

import java.util.HashMap;
import java.util.Map;

/**
 * Wizard collecting the options for the Java Wazi call graph analysis
 */
public class JavaWaziCallGraphWizard extends AbstractSelectionWizard {
	public static final String COPYRIGHT =
		"\n\nLicensed Materials - Property of Example Vendor\n5737-B16\n" +
		"\ufffd Copyright Example Vendor 2003, 2021.\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
		"restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

	/**
	 * Holds the validated options; it is null after close, so getValue and set must be called
	 * before then.
	 */
	private Map model = new HashMap();

	public Map getMap() {
		return model;
	}

	public Object getValue(String property) {
		return model.get(property);
	}

	public void set(String property, Object value) {
		model.put(property, value);
	}

	public void close() {
		model.clear();
		model = null;
		super.dispose();
	}

	/*
	 * This method must be overriden to check whether all the fields are filled in correctly!
	 */
	public boolean performFinish() {
		// finish runs only when the base finish succeeds, so the decorators are not updated
		// otherwise.
		boolean ret = super.performFinish();
		ret = ret && finish();

		return ret;
	}

	/* This method will hide/show the errors icon regarding unsatisfied constraints!
	 * 
	 */
	protected boolean finish() {
		// Every field is checked even if an earlier one fails, so all decorators update in one
		// pass.
		boolean hasPackage = false;
		boolean hasClass = false;
		boolean hasMethod = false;
		boolean hasDepth = false;
		
		Integer depth = null;

		// The options page is looked up by this exact name, and the cast requires it to be a
		// JavaWaziCallGraphAnalysisWizardPage.
		JavaWaziCallGraphAnalysisWizardPage jwcgPage = (JavaWaziCallGraphAnalysisWizardPage)getPage("Options available for JavaWaziCallGraphAnalysis");

		//check package
		String packageName = jwcgPage.getPackage();
		if (packageName != null) {
			packageName = packageName.trim();

			if (!packageName.isEmpty()) {
				hasPackage = true;
				jwcgPage.getDecoratorPackageTxt().hide();
			} else {
				jwcgPage.getDecoratorPackageTxt().show();
			}
		} else {
			jwcgPage.getDecoratorPackageTxt().show();
		}
		
		//check class
		
		String className = jwcgPage.getClassName();
		if (className != null) {
			className = className.trim();
			
			if (!className.isEmpty()) {
				hasClass = true;
				jwcgPage.getDecoratorClassNameTxt().hide();
			} else {
				jwcgPage.getDecoratorClassNameTxt().show();
			}
		} else {
			jwcgPage.getDecoratorClassNameTxt().show();
		}
		
		//check method
		
		String methodName = jwcgPage.getMethodName();
		if (methodName != null) {
			methodName = methodName.trim();
			
			if (!methodName.isEmpty()) {
				hasMethod = true;
				jwcgPage.getDecoratorMethodNameTxt().hide();
			} else {
				jwcgPage.getDecoratorMethodNameTxt().show();
			}
		} else {
			jwcgPage.getDecoratorMethodNameTxt().show();
		}

		// check graph depth	
		String graphDepth = jwcgPage.getGraphDepth();
		if (graphDepth != null) {
			graphDepth = graphDepth.trim();
			
			if (!graphDepth.isEmpty()) {
				try {
					// The trimmed text must parse as an int: " 5 " gives 5, while "5a" throws and
					// shows the decorator; negative values such as -1 are accepted.
					depth = Integer.valueOf(graphDepth);
					hasDepth = true;
					jwcgPage.getDecoratorDepthTxt().hide();
				} catch (NumberFormatException e) {
					hasDepth = false;
					jwcgPage.getDecoratorDepthTxt().show();
				}
			} else {
				jwcgPage.getDecoratorDepthTxt().show();
			}
		} else {
			jwcgPage.getDecoratorDepthTxt().show();
		}

		// Stored values are the trimmed strings and the parsed Integer, and nothing is stored
		// unless all four checks pass.
		if (!hasPackage || !hasClass || !hasMethod || !hasDepth) {
			return false;
		} else {
			set("packageTxt",packageName);
			set("classNameTxt",className);
			set("methodNameTxt",methodName);
			set("depthTxt",depth);
			
			return true;
		}


	}

	protected EZObjectType createApplicableInputType(Integer type) {
		return JavaProject.createApplicableInputType(type);
	}


}
