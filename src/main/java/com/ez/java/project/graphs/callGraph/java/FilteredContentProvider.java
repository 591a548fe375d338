package com.ez.java.project.graphs.callGraph.java;

import com.ez.java.project.graphs.imports.ImportsContentProvider;
import com.ez.workspace.analysis.graph.EZHidingListener;
import com.ez.workspace.analysis.graph.model.GraphInnerElement;
import com.ez.workspace.analysis.graph.model.NodeFilter;
import com.ez.workspace.analysis.graph.mouseHook.MouseActionsHook;
import com.tomsawyer.drawing.TSDEdge;
import com.tomsawyer.drawing.TSDNode;
import com.tomsawyer.graph.TSGraphMember;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.Viewer;

/**
 * FilteredContentProvider is a ImportsContentProvider that has the filter logic already implemented.
 * <p>
 *
 */
public class FilteredContentProvider extends ImportsContentProvider implements EZHidingListener
{
  private String toolbarName;
  private boolean filtered;
  private ImageDescriptor toolbarImage;
  private HiddenNodesFilter viewerFilter;

  /**
   * Instantiates a new filtered content provider.
   * <p>
   *
   * @param mouseActionsHook
   *          the mouse actions hook
   * @param name
   *          the name
   * @param filtered
   *          the filtered
   */
  public FilteredContentProvider(MouseActionsHook mouseActionsHook, String name, boolean filtered)
  {
    super(mouseActionsHook);
    this.toolbarName = name;
    this.filtered = filtered;
    // The filter exists only for filtered providers; otherwise getViewerFilter returns null.
    if (this.filtered)
    {
      this.viewerFilter = new HiddenNodesFilter();
    }
  }

  /**
   * Gets the toolbar name.
   * <p>
   *
   * @return the toolbar name
   */
  @Override
  public String getToolbarName()
  {
    return toolbarName;
  }

  /**
   * Sets the toolbar image.
   * <p>
   *
   * @param toolbarImage
   *          the new toolbar image
   */
  public void setToolbarImage(ImageDescriptor toolbarImage)
  {
    this.toolbarImage = toolbarImage;
  }

  /**
   * Gets the toolbar image.
   * <p>
   *
   * @return the toolbar image
   */
  public ImageDescriptor getToolbarImage()
  {
    return toolbarImage;
  }

  public void edgeHidden(TSDEdge edge)
  {
  }

  public void edgeUnhidden(TSDEdge edge)
  {
  }

  /**
   * Only node hide and unhide changes refresh the content; edge events are ignored.
   */
  public void nodeHidden(TSDNode node)
  {
    notifyChange();
  }

  public void nodeUnidden(TSDNode node)
  {
    notifyChange();

  }

  @SuppressWarnings("rawtypes")
  public void edgesHidden(List<TSDEdge> edgeList)
  {
  }

  @SuppressWarnings("rawtypes")
  public void edgesUnHidden(List<TSDEdge> edgeList)
  {
  }

  @SuppressWarnings("rawtypes")
  public void nodesHidden(List<TSDNode> nodeList)
  {
    notifyChange();
  }

  @SuppressWarnings("rawtypes")
  public void nodesUnHidden(List<TSDNode> nodeList)
  {
    notifyChange();
  }

  /**
   * Gets the viewer filter.
   * <p>
   *
   * @return the viewer filter
   */
  public NodeFilter getViewerFilter()
  {
    return viewerFilter;
  }

  /**
   * Notify change.
   * <p>
   */
  private void notifyChange()
  {
    // Nothing is notified until a content observer is attached.
    if (co != null)
    {
      co.contentsChanged();
    }
  }

  /**
   * Filter that selects only the elements whose graph node is viewable.
   */
  class HiddenNodesFilter extends NodeFilter
  {

    /**
     * Elements other than graph elements, or ones with no node, always pass; only nodes reported
     * as not viewable are removed.
     */
    public boolean select(Viewer viewer, Object parentElement, Object element)
    {
      if (element instanceof GraphInnerElement)
      {
        GraphInnerElement gie = (GraphInnerElement) element;
        @SuppressWarnings("rawtypes")
        TSGraphMember node = gie.getNode();
        if (node != null)
        {
          return node.isViewable();
        }
      }
      return true;
    }

  }

  /*
   * (non-Javadoc)
   *
   * @see com.ez.java.project.graphs.imports.ImportsContentProvider#annotateName(com.ez.workspace.analysis.graph.model.GraphInnerElement)
   */
  @Override
  protected void annotateName(GraphInnerElement elem)
  {
    // Filtered providers show plain names; only unfiltered ones get the inherited annotation.
    if (!filtered)
    {
      super.annotateName(elem);
    }
  }
}
