package com.ez.java.project.graphs.callGraph.java.nodes;

import com.ez.java.project.graphs.callGraph.java.visitors.CallNodeVisitor;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents different java project file resources (components, html, js, sql, properties, etc.) 
 * 
 */
public class ResourceNode extends CallNode
{
    public static final String COPYRIGHT = "\n"
                                           + "\nLicensed Materials - Property of Example Vendor"
                                           + "\n5737-B16"
                                           + "\n" // $NON-NLS-1$
        + "\ufffd\ufffd Copyright Example Vendor 2003, 2016." + "\n" + "US Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor." + "\n\n"; //$NON-NLS-1$ //$NON-NLS-2$

    private static final Logger L = LoggerFactory.getLogger(ResourceNode.class);

    IResource res;

    /**
     * The id argument is never stored; only the file type and resource are kept, so callers cannot
     * rely on this constructor to set an id.
     */
    public ResourceNode(int id, IResource res, int fileType)
    {
        this.type = fileType;
        this.res = res;
    }

    /**
     * Apply the visitor to this node.
     * @param visitor the {@link CallNodeVisitor} to apply ({@link NodeNamesVisitor}, {@link AnnotationsVisitor})
     */
    @Override
    public void accept(CallNodeVisitor visitor)
    {
        visitor.visitResourceNode(this);
    }

    /**
     *@return the name of the resource
     */
    public String getName()
    {
        return this.res.getName();
    }

    /**
     * @return the path of the resource file 
     */
    public String getPath()
    {
        // Stays empty when the location cannot be turned into a URL, so callers get "" rather than
        // null after a logged error.
        String resPath = ""; //$NON-NLS-1$
        IPath ipath = this.res.getLocation();
        try
        {
            // Goes through java.io.File and URI so the result is a file: URL string with
            // characters escaped, not a plain workspace path.
            URL url = ipath.toFile().toURI().toURL();
            resPath = url.toString();
        }
        catch (MalformedURLException e)
        {
            L.error("Unable to find path for: {}", this.res.getName(), e); //$NON-NLS-1$
        }
        return resPath;
    }

    public IResource getRes()
    {
        return res;
    }

}
