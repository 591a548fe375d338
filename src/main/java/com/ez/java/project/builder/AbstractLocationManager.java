/*
 * Base for location managers. It holds the special folders map and the project location that
 * callers set and clean drops again, leaves init empty for subclasses, and offers a file-name test
 * that recognizes method files.
 */
package com.ez.java.project.builder;

import com.ez.compiler.manager.LocationManager;
import com.ez.internal.utils.Utils;

import java.util.Map;

import org.eclipse.core.runtime.IPath;

public abstract class AbstractLocationManager implements LocationManager {
	
	protected Map foldersLocation=null;
	protected IPath projectLocation=null;
	
	
	public void init() {
	
	}

	
	public void setSpecialFoldersLocation(Map specialFoldersLocation){
		this.foldersLocation=specialFoldersLocation;
	}
	
	public void clean() {
		foldersLocation=null;
		projectLocation=null;
	}
	
	
	public void setProjectLocation(IPath projectLocation) {
		this.projectLocation = projectLocation;
	}

	protected boolean isMethodFile(String fileName) {
		// Example: "Pgm=CM012.java" loses its extension to "Pgm=CM012", whose last six characters
		// "=CM012" leave "012", which parses, so the result is true. "=CM001" alone is only six
		// characters long and is rejected.
		boolean ret=false;
		fileName=Utils.removeExtension(fileName);
		int fLen=fileName.length();
		if (fLen>6){
			// a method file name ends with "=CM" followed by a three-digit number
			String methodEnd=fileName.substring(fLen-6);
			if (methodEnd.startsWith("=CM")){
				String methodNo=methodEnd.substring(3);
				try{
					Integer.parseInt(methodNo);
					ret=true;
				}catch(NumberFormatException ex){
					ret = false;
				}
			}
		}
		
		return ret;
	}

}
