/*
 * Builds a wizard page that asks for a package, class name, method name and graph depth, each as a
 * labelled single-line field inside one group. createControl must run before any getter, since it
 * creates the fields. Every field has an error decoration that starts hidden. Nothing here
 * validates input or shows a decoration, so other code reads the text and toggles the decorations
 * through the getters.
 */
package com.ez.java.project.graphs.callGraph.java.wazi;

import com.ez.java.project.internal.Messages;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class JavaWaziCallGraphAnalysisWizardPage extends WizardPage
{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n0000-000\n\ufffd Copyright Example Vendor Co. 2003, 2021.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor Co.\n\n"; //$NON-NLS-1$
	/**
	 * Created in createControl and null until then.
	 */
	private Text packageTxt;
	private Text classNameTxt;
	private Text methodNameTxt;
	private Text depthTxt;

	// Decorators for invalid field values
	private ControlDecoration decoratorDepthTxt;
	private ControlDecoration decoratorMethodNameTxt;
	private ControlDecoration decoratorClassNameTxt;
	private ControlDecoration decoratorPackageTxt;

	protected JavaWaziCallGraphAnalysisWizardPage(String pageName)
	{
		super(pageName);
		// The title is empty; the description comes from the localised messages.
		setTitle(""); //$NON-NLS-1$
		setDescription(Messages.getString(JavaWaziCallGraphAnalysisWizardPage.class, "page.description")); //$NON-NLS-1$
	}

	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		// The page fills its parent in both directions.
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		composite.setLayoutData(data);

		// One two-column layout instance is set on both the composite and the group, putting each
		// label in the first column and its field in the second.
		GridLayout gl = new GridLayout();
		gl.marginTop = 10;
		gl.marginLeft = 5;
		gl.numColumns = 2;

		composite.setLayout(gl);

		Group group = new Group(composite, SWT.NONE);
		group.setLayout(gl);
		group.setText(Messages.getString(JavaWaziCallGraphAnalysisWizardPage.class, "group.txt")); //$NON-NLS-1$

		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		group.setLayoutData(gd);

		Label label = new Label(group, SWT.NONE);
		label.setText(Messages.getString(JavaWaziCallGraphAnalysisWizardPage.class, "package.txt.label")); //$NON-NLS-1$
		label.setLayoutData(new GridData());
		packageTxt = new Text(group, SWT.SINGLE | SWT.BORDER);
		packageTxt.setEditable(true);
		// GridData(500, 20) sets width and height hints, so the field asks for 500 by 20 pixels.
		packageTxt.setLayoutData(new GridData(500, 20));
		// The standard error decoration image is fetched once and shared by all four decorations.
		Image image = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage();
		decoratorPackageTxt = new ControlDecoration(packageTxt, SWT.RIGHT);
		decoratorPackageTxt.setDescriptionText("Not a valid string value.");
		decoratorPackageTxt.setImage(image);
		// Stays hidden until other code finds the value invalid.
		decoratorPackageTxt.hide();

		label = new Label(group, SWT.NONE);
		label.setText(Messages.getString(JavaWaziCallGraphAnalysisWizardPage.class, "class.txt.label")); //$NON-NLS-1$
		label.setLayoutData(new GridData());
		classNameTxt = new Text(group, SWT.SINGLE | SWT.BORDER);
		classNameTxt.setEditable(true);
		classNameTxt.setLayoutData(new GridData(500, 20));
		decoratorClassNameTxt = new ControlDecoration(classNameTxt, SWT.RIGHT);
		decoratorClassNameTxt.setDescriptionText("Not a valid string value.");
		decoratorClassNameTxt.setImage(image);
		decoratorClassNameTxt.hide();

		label = new Label(group, SWT.NONE);
		label.setText(Messages.getString(JavaWaziCallGraphAnalysisWizardPage.class, "method.txt.label")); //$NON-NLS-1$
		label.setLayoutData(new GridData());
		methodNameTxt = new Text(group, SWT.SINGLE | SWT.BORDER);
		methodNameTxt.setEditable(true);
		methodNameTxt.setLayoutData(new GridData(500, 20));
		decoratorMethodNameTxt = new ControlDecoration(methodNameTxt, SWT.RIGHT);
		decoratorMethodNameTxt.setDescriptionText("Not a valid string value.");
		decoratorMethodNameTxt.setImage(image);
		decoratorMethodNameTxt.hide();

		label = new Label(group, SWT.NONE);
		label.setText(Messages.getString(JavaWaziCallGraphAnalysisWizardPage.class, "depth.txt.label")); //$NON-NLS-1$
		label.setLayoutData(new GridData());
		// The style constants are distinct bits, so adding them gives the same value as OR. RIGHT
		// right-aligns the number.
		depthTxt = new Text(group, SWT.SINGLE + SWT.RIGHT + SWT.BORDER);
		depthTxt.setEditable(true);
		// Depth starts at 3, in a field 50 pixels wide.
		depthTxt.setText("3"); //$NON-NLS-1$
		depthTxt.setLayoutData(new GridData(50, 20));
		decoratorDepthTxt = new ControlDecoration(depthTxt, SWT.RIGHT);
		// The depth message speaks of an integer, yet the page still returns the raw text.
		decoratorDepthTxt.setDescriptionText("Not an integer value.");
		decoratorDepthTxt.setImage(image);
		decoratorDepthTxt.hide();
		setControl(composite);

	}

	/**
	 * Returns the text as typed, with no trimming, and an empty string when left blank.
	 */
	public String getPackage()
	{
		return packageTxt.getText();
	}

	public String getClassName()
	{
		return classNameTxt.getText();
	}

	public String getMethodName()
	{
		return methodNameTxt.getText();
	}

	/**
	 * Depth comes back as a string and is not parsed here.
	 */
	public String getGraphDepth()
	{
		return depthTxt.getText();
	}

	/**
	 * Getter for member variable packageTxt.
	 *
	 * @return the packageTxt
	 */
	public Text getPackageTxt()
	{
		return packageTxt;
	}

	/**
	 * Getter for member variable classNameTxt.
	 *
	 * @return the classNameTxt
	 */
	public Text getClassNameTxt()
	{
		return classNameTxt;
	}

	/**
	 * Getter for member variable methodNameTxt.
	 *
	 * @return the methodNameTxt
	 */
	public Text getMethodNameTxt()
	{
		return methodNameTxt;
	}

	/**
	 * Getter for member variable depthTxt.
	 *
	 * @return the depthTxt
	 */
	public Text getDepthTxt()
	{
		return depthTxt;
	}

	/**
	 * Getter for member variable decoratorDepthTxt.
	 *
	 * @return the decoratorDepthTxt
	 */
	public ControlDecoration getDecoratorDepthTxt()
	{
		return decoratorDepthTxt;
	}

	/**
	 * Getter for member variable decoratorMethodNameTxt.
	 *
	 * @return the decoratorMethodNameTxt
	 */
	public ControlDecoration getDecoratorMethodNameTxt()
	{
		return decoratorMethodNameTxt;
	}

	/**
	 * Getter for member variable decoratorClassNameTxt.
	 *
	 * @return the decoratorClassNameTxt
	 */
	public ControlDecoration getDecoratorClassNameTxt()
	{
		return decoratorClassNameTxt;
	}

	/**
	 * Getter for member variable decoratorPackageTxt.
	 *
	 * @return the decoratorPackageTxt
	 */
	public ControlDecoration getDecoratorPackageTxt()
	{
		return decoratorPackageTxt;
	}

}
