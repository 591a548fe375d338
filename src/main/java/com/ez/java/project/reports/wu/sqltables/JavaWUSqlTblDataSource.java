/*
 * Feeds JasperReports one ElementGroupInfo per record, removing each group from the front of the
 * list passed in, so that list ends up empty and the source cannot be rewound.
 */
package com.ez.java.project.reports.wu.sqltables;

import com.ez.report.generation.common.datasource.ElementGroupInfo;

import java.util.List;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class JavaWUSqlTblDataSource implements JRDataSource {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n\ufffd\ufffd Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

    private ElementGroupInfo currentValue;
    
    private List<ElementGroupInfo> list;
    
    public JavaWUSqlTblDataSource(List list) {
        this.list = list;
    }
    
    /* (non-Javadoc)
     * @see net.sf.jasperreports.engine.JRDataSource#getFieldValue(net.sf.jasperreports.engine.JRField)
     */
    @Override
    public Object getFieldValue(JRField field) throws JRException {
        // Only testReportDataSource and prg_name are served, from the current group's data source
        // and group element; any other field name, or having no current group, yields null.
        Object value = null;
        if (field.getName().equals("testReportDataSource")) { //$NON-NLS-1$
            if (currentValue != null) {
                value = currentValue.getDataSource();
            }
        } else if (field.getName().equals("prg_name")) { //$NON-NLS-1$
            if (currentValue != null) {
                value = currentValue.getGroupElem();
            }
        }
        return value;
    }

    /* (non-Javadoc)
     * @see net.sf.jasperreports.engine.JRDataSource#next()
     */
    @Override
    public boolean next() throws JRException {
        // Once the list is empty, currentValue becomes null and returning false ends the report.
        currentValue = list.size() > 0 ? list.remove(0) : null;
        if (currentValue != null) {
            return true;
        }
        return false;
    }

}
