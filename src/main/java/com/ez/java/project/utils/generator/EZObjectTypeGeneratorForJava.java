/*
 * Maps numeric object type codes to the input classes for Java source, Java package, HTML, JSP,
 * JavaScript, CSS and XHTML files, all under the one default type name. getInstanceGenerator
 * lazily builds a single shared generator and calls register on it once, when it is first created,
 * so callers get a generator whose mappings are already filled in.
 */
package com.ez.java.project.utils.generator;

import com.ez.internal.analysis.config.inputs.EZCssFile;
import com.ez.internal.analysis.config.inputs.EZHtmlFile;
import com.ez.internal.analysis.config.inputs.EZJSFile;
import com.ez.internal.analysis.config.inputs.EZJSPFile;
import com.ez.internal.analysis.config.inputs.EZJavaFile;
import com.ez.internal.analysis.config.inputs.EZJavaPackage;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.analysis.config.inputs.EZXHtmlFile;
import com.ez.internal.analysis.config.inputs.generator.ObjectTypeInstanceGenerator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generator mapping the object types of source file inputs (java, jsp, xhtml....) to their input classes.
 */
public class EZObjectTypeGeneratorForJava extends ObjectTypeInstanceGenerator<EZObjectType> {

   private static final Logger L = LoggerFactory.getLogger(EZObjectTypeGeneratorForJava.class);
   public static final String DEFAULT_TYPE = "EZ_OBJECT_TYPE_FOR_JAVA";
   /**
    * Shared instance, null until the first getInstanceGenerator call creates it.
    */
   private static EZObjectTypeGeneratorForJava ezObjectTypeGenerator = null;

   public EZObjectTypeGeneratorForJava(String defaultType) {
      super(defaultType);
   }

   public static EZObjectTypeGeneratorForJava getInstanceGenerator() {
      if (ezObjectTypeGenerator == null) {
         ezObjectTypeGenerator = new EZObjectTypeGeneratorForJava(DEFAULT_TYPE);
         // The constructor itself adds no mappings; register runs here, once, before the instance
         // is handed out.
         ezObjectTypeGenerator.register();
      }
      return ezObjectTypeGenerator;
   }

   /**
    * Each call pairs a code with the default type name and the input class that the code should
    * produce.
    */
   @Override
   protected void register() {
      //for java
      addMapping(1, getDefaultType(), EZJavaFile.class);
      // for java package
      addMapping(4, getDefaultType(), EZJavaPackage.class);
      //for html
      addMapping(13, getDefaultType(), EZHtmlFile.class);
      //for jsp
      addMapping(11, getDefaultType(), EZJSPFile.class);
      //for js
      addMapping(12, getDefaultType(), EZJSFile.class);
      //for css
      addMapping(14, getDefaultType(), EZCssFile.class);
      // for xhtml
      addMapping(18, getDefaultType(), EZXHtmlFile.class);
   }

}
