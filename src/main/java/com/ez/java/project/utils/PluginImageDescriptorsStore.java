/*
 * Single lazily created store that maps kind codes from MappingConstants, paired with a secondary
 * type key, to icon descriptors from PluginImages. register files most kinds under the default
 * type, web sources under their file extension, and NONE under FILE_TYPE as well.
 * PluginImages.getDescriptor looks up the kind alone first, then the kind with the resource's
 * extension, and finally falls back to the NONE entries.
 */
package com.ez.java.project.utils;

import com.ez.internal.analysis.config.inputs.generator.DataMappingStore;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Maps project element kinds to icon descriptors.
 *
 */
public class PluginImageDescriptorsStore extends DataMappingStore<ImageDescriptor> {
  /**
   * The one instance, created on the first call to getPluginImagesStore and reused after that.
   */
  private static PluginImageDescriptorsStore objectTypeGenerator;

  public static final String DEFAULT_TYPE = "PLUGIN_IMMAGE_DESCRIPTOR_TYPE";

  public static final String FILE_TYPE = "FILE_TYPE";

  /**
   * A private constructor forces all callers through getPluginImagesStore; DEFAULT_TYPE is passed
   * as the default type.
   */
  private PluginImageDescriptorsStore(String defaultType) {
    super(defaultType);
  }

  /**
   * @return the instance of this.
   */
  public static PluginImageDescriptorsStore getPluginImagesStore() {
    // Created on first use and returned unchanged on every later call.
    if (objectTypeGenerator == null) {
      objectTypeGenerator = new PluginImageDescriptorsStore(DEFAULT_TYPE);
    }

    return objectTypeGenerator;
  }

  @Override
  protected void register() {
    // These entries use the default type passed to the constructor as their secondary key.
    addMapping(MappingConstants.JAVA_SOURCE, getDefaultType(), PluginImages.DESC_JAVA_SOURCE);
    addMapping(MappingConstants.JAVA_THIRD_PARTY_LIBRARIES, getDefaultType(), PluginImages.DESC_JAVA_THIRD_PARTY_LIBRARIES);
    // NONE under the default type gives the folder icon, and NONE under FILE_TYPE at the end gives
    // the file icon; getDescriptor chooses between them by whether the resource is a file.
    addMapping(MappingConstants.NONE, getDefaultType(), PluginImages.DESC_FOLDER);
    addMapping(MappingConstants.PROJECT, getDefaultType(), PluginImages.DESC_JAVA_PROJECT);
    addMapping(MappingConstants.JAVA_FILE, getDefaultType(), PluginImages.DESC_JAVA_FILE);
    addMapping(MappingConstants.JAVA_CLASS, getDefaultType(), PluginImages.DESC_JAVA_CLASS);
    addMapping(MappingConstants.NW_APPLICATION, getDefaultType(), PluginImages.DESC_NW_APPLICATION);
    addMapping(MappingConstants.NW_COMPONENT, getDefaultType(), PluginImages.DESC_NW_COMPONENT);
    addMapping(MappingConstants.NW_CONTROLLER, getDefaultType(), PluginImages.DESC_NW_CONTROLLER);
    addMapping(MappingConstants.NW_MODELCLASS, getDefaultType(), PluginImages.DESC_NW_MODELCLASS);
    addMapping(MappingConstants.JAR, getDefaultType(), PluginImages.DESC_JAR);
    addMapping(MappingConstants.JSP_FILE, getDefaultType(), PluginImages.DESC_JSP);
    addMapping(MappingConstants.JS_FILE, getDefaultType(), PluginImages.DESC_JS);
    addMapping(MappingConstants.ASP_FILE, getDefaultType(), PluginImages.DESC_ASP);
    addMapping(MappingConstants.CSS_FILE, getDefaultType(), PluginImages.DESC_CSS);
    addMapping(MappingConstants.HTML_FILE, getDefaultType(), PluginImages.DESC_HTML);
    addMapping(MappingConstants.JPG_FILE, getDefaultType(), PluginImages.DESC_JPG);
    addMapping(MappingConstants.BMP_FILE, getDefaultType(), PluginImages.DESC_BMP);
    // JAVA_WEB_SOURCE has no default-type entry and is keyed only by extension, so a file named
    // style.css resolves through "css" to DESC_CSS. An unlisted extension finds nothing here, and
    // a file resource then falls back to the FILE_TYPE icon.
    addMapping(MappingConstants.JAVA_WEB_SOURCE, "html", PluginImages.DESC_HTML);
    addMapping(MappingConstants.JAVA_WEB_SOURCE, "css", PluginImages.DESC_CSS);
    addMapping(MappingConstants.JAVA_WEB_SOURCE, "asp", PluginImages.DESC_ASP);
    addMapping(MappingConstants.JAVA_WEB_SOURCE, "jpg", PluginImages.DESC_JPG);
    addMapping(MappingConstants.JAVA_WEB_SOURCE, "bmp", PluginImages.DESC_BMP);
    addMapping(MappingConstants.JAVA_WEB_SOURCE, "jsp", PluginImages.DESC_JSP);
    addMapping(MappingConstants.JAVA_WEB_SOURCE, "js", PluginImages.DESC_JS);
    // XHTML_FILE resolves only through the "xhtml" extension.
    addMapping(MappingConstants.XHTML_FILE, "xhtml", PluginImages.DESC_XHTML);

    // Fallback icon for a resource that is a file when no kind-specific entry matched.
    addMapping(MappingConstants.NONE, FILE_TYPE, PluginImages.DESC_FILE);
  }

}
