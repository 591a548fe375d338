package com.ez.java.project.utils;

import com.ez.internal.analysis.config.inputs.generator.DataMappingStore;
import com.ez.java.project.internal.Activator;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Build plugin images based on object kind type.
 *
 */
public class PluginImages {
  /** Copyright marker. */
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor Inc.\n" //$NON-NLS-1$
      + "5737-B16\n" //$NON-NLS-1$
      + "\ufffd\ufffd Copyright Example Vendor Inc. 2003, 2016.\n" //$NON-NLS-1$
      + "US Government Users Restricted Rights - Use, duplication or disclosure\n" //$NON-NLS-1$
      + "restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n"; //$NON-NLS-1$
  
  /** Logger */
  private static final Logger L = LoggerFactory.getLogger(PluginImages.class);

  /** Path for the icons directory */
  public static final IPath ICONS_PATH = new Path("icons"); //$NON-NLS-1$

  /** The image Registry */
  private static ImageRegistry fgImageRegistry = null;

  /** The Map which help us to skip SWT error */
  private static HashMap fgAvoidSWTErrorMap = null;

  /** JAVA Sources */
  public static final String JAVA_SOURCES = "src";
  /**
   * Folder names next to JAVA_SOURCES; JSP-generated sources sit under a nested path.
   */
  public static final String JAVA_LIBRARY = "lib";
  public static final String JSP_GENERATED_JAVA_SOURCES = "generated/jsp" ;
  /** Descriptor name **/
 
  private static final String JAVA_PROJECT = "Java Project";
  private static final String JSF = "Java Server Faces";
  private static final String FILE = "FILE";



  /** Java Sources */ 
  public static final ImageDescriptor DESC_JAVA_SOURCE = createFromKey("", "Src.png",
      JAVA_PROJECT);

  /** Java 3rd Party Libraries */
  public static final ImageDescriptor DESC_JAVA_THIRD_PARTY_LIBRARIES = createFromKey("", "ThirdPartyLib.png",
      JAVA_PROJECT);

  /**
   * Each descriptor is built in class init, which needs the plugin Activator to have started.
   */
  public static final ImageDescriptor DESC_FOLDER = createFromKey("", "Folder.png",JAVA_PROJECT);

  public static final ImageDescriptor DESC_JAVA_PROJECT = createFromKey("", "project_java.png",
      JAVA_PROJECT);

  public static final ImageDescriptor DESC_JAVA_FILE = createFromKey("", "JavaFile.png", JAVA_PROJECT);

  /** Class file */
  public static final ImageDescriptor DESC_JAVA_CLASS = createFromKey("", "ClassFile.png",JAVA_PROJECT);

  public static final ImageDescriptor DESC_NW_APPLICATION = createFromKey("", "nwapplication1.png",JAVA_PROJECT);
  public static final ImageDescriptor DESC_NW_COMPONENT = createFromKey("", "nwcomponent1.png",JAVA_PROJECT);
  public static final ImageDescriptor DESC_NW_CONTROLLER = createFromKey("", "nwcontroller1.png",JAVA_PROJECT);
  public static final ImageDescriptor DESC_NW_MODELCLASS = createFromKey("", "nwmodelclass1.png",JAVA_PROJECT);

  /** Jar/Class file */
  public static final ImageDescriptor DESC_JAR = createFromKey("", "JavaFile.png",JAVA_PROJECT);

  public static final ImageDescriptor DESC_HTML = createFromKey("", "smallHTML.png", JAVA_PROJECT);

  public static final ImageDescriptor DESC_CSS = createFromKey("", "smallCSS.png",JAVA_PROJECT);

  public static final ImageDescriptor DESC_ASP = createFromKey("", "smallASP.png",JAVA_PROJECT);

  public static final ImageDescriptor DESC_JPG = createFromKey("", "smallJPG.png",JAVA_PROJECT);

  public static final ImageDescriptor DESC_BMP = createFromKey("", "smallBMP.png",JAVA_PROJECT);

  public static final ImageDescriptor DESC_JSP = createFromKey("", "jspIcon.png",JAVA_PROJECT);

  public static final ImageDescriptor DESC_JS = createFromKey("", "jsIcon.png", JAVA_PROJECT);

  public static final ImageDescriptor DESC_XHTML = createFromKey("", "jsfIcon.png", JSF);

  /**
   * Generic file icon, stored under its own FILE key.
   */
  public static final ImageDescriptor DESC_FILE = createFromKey("", "sample.gif", FILE);

  /**
   * Returns an {@link ImageDescriptor} based of object kind type.
   * 
   * Retrieves the {@link ImageDescriptor} based on object kind type from the {@link PluginImageDescriptorsStore}.
   * 
   * @param kind
   *          folders {@link MappingConstants#NONE} ID, otherwise if not folder the kind is the extension code.
   * @param res
   *          the resource of the object to map.
   * @return {@link ImageDescriptor} based on object kind type.
   */
  public static ImageDescriptor getDescriptor(int kind, IResource res) {
    ImageDescriptor desc = null;
    DataMappingStore<ImageDescriptor> dataMappingStore;
    ImageDescriptor id;

    dataMappingStore = PluginImageDescriptorsStore.getPluginImagesStore();

    // A kind-only mapping wins first, so extension lookups only happen for kinds without one.
    if ((id = dataMappingStore.getObject(kind)) != null) {
      desc = id;
    }
    // get the extension only in the specific case of web resource
    // since in the default none is not used.
    else if (kind == MappingConstants.JAVA_WEB_SOURCE && res != null) {
      String ext = res.getFileExtension();

      // An extension not registered here leaves desc null, and the fallback below applies.
      desc = dataMappingStore.getObject(MappingConstants.JAVA_WEB_SOURCE, ext);
    }
    // get the extension only in the specific case of web resource
    // since in the default none is not used.
    else if (kind == MappingConstants.XHTML_FILE && res != null) {
      String ext = res.getFileExtension();

      desc = dataMappingStore.getObject(MappingConstants.XHTML_FILE, ext);
    }

    // Fallback: plain file icon for files, folder icon for anything else or when res is null.
    if (desc == null) {
      if (res != null && res.getType() == IResource.FILE) {
        desc = dataMappingStore.getObject(MappingConstants.NONE, PluginImageDescriptorsStore.FILE_TYPE);
      } else {
        desc = dataMappingStore.getObject(MappingConstants.NONE);
      }
    }

    return desc;
  }

  /**
   * Creates an image descriptor for the given prefix and name in this plug-in.
   * <p>
   * If an image descriptor cannot be found, <code>null</code> is returned unless useMissingImageDescriptor is set.
   * </p>
   * 
   * @param prefix
   *          The icons path prefix
   * @param name
   *          The icon name
   * @param useMissingImageDescriptor
   *          If set, a 'missing image descriptor' is returned if the ImageDescriptor can not be created.
   * @return The created image descriptor
   */
  private static ImageDescriptor create(String prefix, String name, boolean useMissingImageDescriptor) {
    // An empty prefix adds nothing, giving icons/<name> within the bundle.
    IPath path = ICONS_PATH.append(prefix).append(name);

    return createImageDescriptor(Activator.getDefault().getBundle(), path, useMissingImageDescriptor);
  }

  /**
   * Creates an image descriptor for the given prefix and name in this plug-in and return it. If this method is used
   * the returned ImageDescriptor is not added to the manage image Pool.
   * 
   * @param prefix
   *          The icons path prefix
   * @param name
   *          The icon name
   * @return The created image descriptor
   */
  private static ImageDescriptor createUnManaged(String prefix, String name) {
    return create(prefix, name, true);
  }

  /**
   * Creates an image descriptor for the given prefix and name in this plug-in and return it. If this method is used
   * the returned ImageDescriptor is added to the managed image pool using the key method.
   * 
   * @param prefix
   *          The icons path prefix
   * @param name
   *          The icon name
   * @param key
   *          The key under which the descriptor is stored
   * @return The created image descriptor
   */
  static ImageDescriptor createFromKey(String prefix, String name, String key) {
    // A missing icon yields the missing-image descriptor, never null.
    ImageDescriptor result = create(prefix, name, true);

    if (fgAvoidSWTErrorMap == null) {
      fgAvoidSWTErrorMap = new HashMap();
    }

    // Entries land in the staging map until the registry is built; later entries with the same key
    // replace earlier ones.
    fgAvoidSWTErrorMap.put(key, result);

    // Descriptors added after the registry exists go only to the staging map.
    if (fgImageRegistry != null) {
      L.warn("Image registry already defined"); //$NON-NLS-1$
    }

    return result;
  }

  /**
   * Creates and returns a new image descriptor for an image file located at a specified location relative to the
   * specified bundle.
   * 
   * @param bundle
   *          The bundle in which the image file is located.
   * @param path
   *          The path to the image file, relative to the given bundle.
   * @param useMissingImageDescriptor
   *          If <code>true</code>, returns the 'missing image descriptor' if the image cannot be found.
   * @return an image descriptor, or <code>null</code> if the file could not be found and <code>useMissingImageDescriptor</code>
   *         was set to <code>false</code>.
   */
  public static ImageDescriptor createImageDescriptor(Bundle bundle, IPath path, boolean useMissingImageDescriptor) {
    // Looks the path up in the bundle with no substitution map.
    URL url = FileLocator.find(bundle, path, null);

    if (url != null) {
      return ImageDescriptor.createFromURL(url);
    }

    if (useMissingImageDescriptor) {
      return ImageDescriptor.getMissingImageDescriptor();
    }

    return null;
  }

  /**
   * Returns the image descriptor for the given key in the image Registery.
   * 
   * @return The image descriptor belonging to the given key
   */
  public static ImageDescriptor getDescriptor(String key) {
    // Before the registry exists, lookups read the staging map directly.
    if (fgImageRegistry == null) {
      return (ImageDescriptor) fgAvoidSWTErrorMap.get(key);
    }

    return getImageRegistry().getDescriptor(key);
  }

  /**
   * @return The image registery containing <code>ImageDescriptor</code>.
   */
  public static ImageRegistry getImageRegistry() {
    if (fgImageRegistry == null) {
      // First use copies every staged descriptor into the registry, then drops the staging map.
      fgImageRegistry = new ImageRegistry();

      Iterator iter = fgAvoidSWTErrorMap.keySet().iterator();

      while (iter.hasNext()) {
        String key = (String) iter.next();

        fgImageRegistry.put(
            key,
            (ImageDescriptor) fgAvoidSWTErrorMap.get(key));
      }

      // From here on the registry alone holds descriptors.
      fgAvoidSWTErrorMap = null;
    }

    return fgImageRegistry;
  }

  private static ImageDescriptor createManaged(String prefix, String name, String key) {
    ImageDescriptor result = create(prefix, name, true);

    if (fgAvoidSWTErrorMap == null) {
      fgAvoidSWTErrorMap = new HashMap();
    }

    fgAvoidSWTErrorMap.put(key, result);

    if (fgImageRegistry != null) {
      L.warn("Image registry already defined"); //$NON-NLS-1$
    }

    return result;
  }

  /**
   * Returns the image for a given key.
   * 
   * @return The image of a given key.
   */
  public static Image get(String key) {
    // Builds the registry on first use; an image from the registry is created there, and the
    // registry owns it.
    return getImageRegistry().get(key);
  }
}
