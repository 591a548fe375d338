package com.ez.common.ui.properties;

import org.eclipse.ui.views.properties.tabbed.AbstractTypeMapper;

import com.ez.internal.id.EZEntityID;
import com.ez.internal.model.EZProxy;
import com.ez.internal.model.EZProxyIDSg;

/**
 * Maps a selected entity ID to the type of the model element it stands for (the class of its proxy), so that the
 * tabbed Properties view picks the sections by the element's type.
 */
public class EZTypeMapper extends AbstractTypeMapper {

	@SuppressWarnings("rawtypes")
	@Override
	public Class mapType(Object object) {
		if (object instanceof EZEntityID) {
			// The proxy class picks the sections; an ID without a proxy segment or proxy falls
			// back to the default mapping.
			EZProxyIDSg sg = (EZProxyIDSg) ((EZEntityID) object).getSegment(EZProxyIDSg.class);
			EZProxy proxy = sg == null ? null : sg.getProxy();
			if (proxy != null) {
				return proxy.getClass();
			}
		}
		return super.mapType(object);
	}
}
