/*
 * Finds, through Java reflection, the return type of a method or constructor named by a
 * MethodDescription, using the settable class loader or this class's own. findReturnType scans
 * declared methods for an exact parameter match, falling back to the first assignable one, then
 * tries public constructors the same way. The parameter types of whatever was chosen are stored in
 * pTypes, so getParamDefinitionsTypes must be read after findReturnType. A failed lookup leaves
 * the previous pTypes in place, which clearParamTypes resets.
 */
package com.ez.java.project.graphs.callGraph.java.expAccumulator;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalMethodFinder {
	
	public static final String  COPYRIGHT  = "\n\nLicensed Materials - Property of Sample Vendor\n" +
													"5737-B16\n" +
													"\ufffd\ufffd Copyright Sample Vendor Ltd. 2003, 2016.\n" +
													"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
													"restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.\n\n";

    private final static Logger L = LoggerFactory.getLogger(ExternalMethodFinder.class);
    private ClassLoader loader = null;
    /**
     * Parameter types of the last method or constructor matched; this value is shared across
     * calls.
     */
    private Class<?> pTypes[];
    
    public void setClassLoader(ClassLoader loader) {
    	this.loader = loader;
    }
    
    /**
     * Returns null instead of throwing when the name cannot be loaded, since any Exception is
     * swallowed.
     */
    public Class getClass(String qName) {
    	ClassLoader cl = loader == null?ExternalMethodFinder.class.getClassLoader() : loader;
    	Class tClass = null;
    	try {
	    	tClass = cl.loadClass(qName);
    	}catch(Exception e) {
    		//do nothing
    	}
    	return tClass;
    }
    
	/**
	 * Uses md's Class when set and otherwise loads the class by qualified name; if neither gives a
	 * class, the result is null. Only methods declared on that class itself are scanned.
	 */
	public Class findReturnType(MethodDescription md) {
		Class type = null;
		Class tClass = md.getClazz();
		if(tClass == null) tClass = getClass(md.getClassQName());
		try{
			if(tClass != null) { //OK, we have the class!!
				List<String> tParams = md.getParamQNames();
				
				Method m[] = tClass.getDeclaredMethods(); //TODO: should also search super classes?
				Method bestFind = null;
				for(Method mm:m) {
					String mName = mm.getName();
					if(mName.equals(md.getMethodName())) {
						//OK, it's the same name
						Class[] params = mm.getParameterTypes();
						//now let's compare if the params matches
						
						int match = matchParams(tParams, params);
						// matchParams returns 1 for exact, 2 for assignable-only and 0 for no
						// match. An exact match ends the scan, while only the first partial match
						// is kept, so among several assignable overloads the one
						// getDeclaredMethods lists first wins.
						if(match > 0) {
							if(match == 1) {
								type = mm.getReturnType();
								pTypes = mm.getParameterTypes();
								break;
							}
							else if(bestFind == null) bestFind = mm; 
						}
					}
				}
				if(type == null && bestFind != null) {
					type = bestFind.getReturnType();
					pTypes = bestFind.getParameterTypes();
				}
				// Also reached when the name matched no method at all. Constructor.getName() gives
				// the declaring class's binary name, so md's method name must be that qualified
				// name for this branch to match, and the result is then the class itself.
				if(type == null){ //perhaps it's a constructor
					Constructor[] c = tClass.getConstructors();
					Constructor bestMatch = null;
					for(Constructor cc:c) {
						String cName = cc.getName();
						if(cName.equals(md.getMethodName())) {
							Class[] params = cc.getParameterTypes();
							int match = matchParams(tParams, params);
							
							// An exact constructor match returns the class and sets
							// pTypes.
							if(match == 1) {
								type = tClass;
								pTypes = cc.getParameterTypes();
								break;
							}
							else if(match == 2) bestMatch = cc;
						}
					}
					
					if(type == null && bestMatch != null) {
						type = tClass;
						pTypes = bestMatch.getParameterTypes(); //now 'type' has the Class available and pTypes has the correct type for the parameters
					}
				}
			}
		}catch(Throwable e) {
			// Catching Throwable means linkage errors raised while reflecting on a class with
			// unloadable dependencies also end in a null result.
			L.debug("could not find return type for class "+md.getClassQName()+": meth "+md.getMethodName());
		}
    	
		return type;
	}

	/**
	 * Parameter counts must agree, with a null list counting as zero. Each position is compared by
	 * canonical name: an empty name accepts anything, and a name ending in ']' rejects a non-array
	 * parameter. An assignable but unequal position lowers the result to 2, and any failure makes
	 * it 0. Example: ["", "byte[]"] against (String, byte[]) gives 1, while ["int"] against (long)
	 * gives 2 through the primitive rank check, 3 < 4.
	 */
	private int matchParams(List<String> tParams, Class[] params) 
	{
		int match = 1;
		if(params.length == (tParams == null ? 0 : tParams.size())) {
			for(int i=0;i<params.length;i++) {
				Class pClass = params[i];
				String tParamName = tParams.get(i);
				if(tParamName.length() == 0) continue; //unknown type name, accept any parameter
				if(tParamName.charAt(tParamName.length()-1) == ']') //it's an array
					if(!pClass.isArray()) {
						match =  0;
						break;
					}
				if(!pClass.getCanonicalName().equals(tParamName)) {
					//it can be a primitive or class inheritance
					boolean isAssignable = isAssignable(tParamName, pClass);
					if(!isAssignable) { 
						match= 0;
						break;
					}
					else match=2; //assignable but not exact, mark as a partial match
				}
			}
		}else match = 0;
		return match;
	}
	
	public Class<?>[] getParamDefinitionsTypes(){
		return pTypes;
	}
	
	public void clearParamTypes() {
		pTypes = null;
	}
    
    /**
     * Loads fromQName and tests whether toClass accepts it. If it cannot be loaded and toClass is
     * primitive, it compares numeric ranks instead, accepting only a strictly smaller source rank.
     */
    private boolean isAssignable(String fromQName, Class toClass) {
    	boolean assignable = false;
    	Class cls=null;
    	if((cls = getClass(fromQName)) != null) {
    		assignable = toClass.isAssignableFrom(cls);
    	}else if(toClass.isPrimitive()) {
			int toSize = getSize(toClass);
			int fromSize = getSize(fromQName);
			if(toSize > 0 && fromSize > 0) {
				assignable = fromSize < toSize;
			}    		
    	}
    	return assignable;
    }
    
    /**
     * Ranks numeric primitives from 1 (byte) to 6 (double). char, boolean, void and reference
     * types get -1, which isAssignable treats as not assignable.
     */
    private int getSize(Class clazz) {
    	int ret = -1;
    	if(clazz.isPrimitive()) {
    		if(byte.class.equals(clazz))
    			return 1;
    		if(short.class.equals(clazz))
    			return 2;
			if(int.class.equals(clazz))
    			return 3;
			if(long.class.equals(clazz))
    			return 4;
			if(float.class.equals(clazz))
    			return 5;
			if(double.class.equals(clazz))
    			return 6;
    	}
    	return ret;
    }
    
	/**
	 * Same ranking keyed by the primitive's spelled name; any other string, including a class
	 * name, gives -1.
	 */
	private int getSize(String type) {

		int ret = -1;
		if("byte".equals(type)) return 1;
		if("short".equals(type)) return 2;
		if("int".equals(type)) return 3;
		if("long".equals(type)) return 4;
		if("float".equals(type)) return 5;
		if("double".equals(type)) return 6;
		
		return ret;
	}
	
	/**
	 * Input to findReturnType: either a Class or a qualified class name, the method name, and
	 * parameter type names in order. An empty string marks an unknown type, and a trailing ']'
	 * marks an array.
	 */
	public static class MethodDescription{
		private Class clazz;
		private String classQName;
		private String methodName;
		private List<String> paramQNames;
		/**
		 * @return the clazz
		 */
		public Class getClazz() {
			return clazz;
		}
		/**
		 * @param clazz the clazz to set
		 */
		public void setClazz(Class clazz) {
			this.clazz = clazz;
		}
		/**
		 * @return the classQName
		 */
		public String getClassQName() {
			return classQName;
		}
		/**
		 * @param classQName the classQName to set
		 */
		public void setClassQName(String classQName) {
			this.classQName = classQName;
		}
		/**
		 * @return the methodName
		 */
		public String getMethodName() {
			return methodName;
		}
		/**
		 * @param methodName the methodName to set
		 */
		public void setMethodName(String methodName) {
			this.methodName = methodName;
		}
		/**
		 * @return the paramQNames
		 */
		public List<String> getParamQNames() {
			return paramQNames;
		}
		/**
		 * @param paramQNames the paramQNames to set
		 */
		public void setParamQNames(List<String> paramQNames) {
			this.paramQNames = paramQNames;
		}
	}

	/**
	 * Sample lookup whose first parameter is unknown and whose second is a byte array, which
	 * exercises the empty-name wildcard in matchParams.
	 */
	public static void main(String[] args) 
	{
		ExternalMethodFinder emf = new ExternalMethodFinder();
		ExternalMethodFinder.MethodDescription md = new ExternalMethodFinder.MethodDescription();
		md.setClassQName("org.omg.CosNaming.NamingContextExtPOA");
		md.setMethodName("_all_interfaces");
		List<String> paramQNames = new ArrayList<String>(){
			{
				add("");
				add("byte[]");
			}
		};
		md.setParamQNames(paramQNames);
		Class returnType = emf.findReturnType(md);
		L.debug("return type: "+returnType.getCanonicalName());
	}

}
