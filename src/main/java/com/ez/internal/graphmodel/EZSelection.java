package com.ez.internal.graphmodel;

import org.eclipse.jface.viewers.ISelection;

import com.ez.internal.id.EZEntityID;

/**
 * A selection of the platform: the entity that was selected (a graph node, with the source it stands for).
 */
public class EZSelection implements ISelection {

	private EZEntityID selectedEntity;

	public EZEntityID getSelectedEntity() {
		return selectedEntity;
	}

	public void setSelectedEntity(EZEntityID selectedEntity) {
		this.selectedEntity = selectedEntity;
	}

	@Override
	public boolean isEmpty() {
		// Empty until an entity is set; setting null makes it empty again.
		return selectedEntity == null;
	}
}
