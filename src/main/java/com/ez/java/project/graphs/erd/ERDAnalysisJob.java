/*
 * Builds an entity-relationship diagram of the JPA entities in the first input Java project by
 * querying the project's analysis database over JDBC. The constructor prepares the graph info,
 * model and content provider, and buildComponents wires the canvas mouse tool to a shared mouse
 * hook. computeResults first loads every class annotated as an entity or embeddable, then runs
 * relation queries on annotated getters and annotated fields for each class, and hands the classes
 * and relations to the ERDModel. finalTSGraphOperations then registers the edge and node filter
 * types, and the inner ERDGraphInfo supplies the title, icon and legend.
 */
package com.ez.java.project.graphs.erd;

import com.ez.analysis.db.model.Project;
import com.ez.analysis.db.service.AccessPoint;
import com.ez.analysis.db.service.ProjectManager;
import com.ez.common.ui.ImageDescriptorProvider;
import com.ez.internal.analysis.config.inputs.EZProjectInputType;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.utils.Triplet;
import com.ez.java.project.graphs.callGraph.JavaMouseActionsHook;
import com.ez.java.project.graphs.erd.edges.EmbeddedId;
import com.ez.java.project.graphs.erd.edges.ManyToMany;
import com.ez.java.project.graphs.erd.edges.ManyToOne;
import com.ez.java.project.graphs.erd.edges.OneToMany;
import com.ez.java.project.graphs.erd.edges.OneToOne;
import com.ez.java.project.graphs.imports.ImportsContentProvider;
import com.ez.java.project.internal.Activator;
import com.ez.java.project.internal.Messages;
import com.ez.java.project.model.JavaProject;
import com.ez.java.project.reports.db.DBConnection;
import com.ez.workspace.analysis.AbstractAnalysis;
import com.ez.workspace.analysis.graph.AnalysisGraphManager;
import com.ez.workspace.analysis.graph.gui.ComponentBuilderInterface;
import com.ez.workspace.analysis.graph.gui.LegendPanel;
import com.ez.workspace.analysis.graph.model.AbstractAnalysisGraphModel;
import com.ez.workspace.analysis.graph.model.GraphFilterInfo;
import com.ez.workspace.analysis.graph.model.GraphInfoAdapter;
import com.ez.workspace.analysis.graph.mouseHook.EZMouseTool;
import com.ez.workspace.analysis.listeners.EZClientGraphAnalysisJob;
import com.ez.workspace.model.EZProject;
import com.ez.workspace.model.segments.AnalysisIDSegment;
import com.ez.workspace.model.segments.EZProjectIDSg;
import com.ez.workspace.utils.EclipseProjectsUtils;
import com.tomsawyer.graph.TSGraphMember;
import com.tomsawyer.interactive.swing.overview.TSEOverviewComponent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basic ERD analysis job. 
 */
public class ERDAnalysisJob extends EZClientGraphAnalysisJob {

	public static final String COPYRIGHT = "\n" +
			"\n" +
			"Licensed Materials - Property of Example Corp\n" +
			"5737-B16\n" +
			"\ufffd\ufffd Copyright Example Corp. 2003, 2018.\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
			"restricted by GSA ADP Schedule Contract with Example Corp.\n" +
			"\n" +
			"";

	private static final Logger L = LoggerFactory.getLogger(ERDAnalysisJob.class);
	
	/**
	 * Fully qualified annotation names. Each one is bound as the annotation-name parameter of the
	 * relation queries and also serves as the key of the relations map that the model receives.
	 */
	public static final String ONE_TO_ONE_RELATION = "javax.persistence.OneToOne";
	public static final String ONE_TO_MANY_RELATION = "javax.persistence.OneToMany";
	public static final String MANY_TO_ONE_RELATION = "javax.persistence.ManyToOne";
	public static final String MANY_TO_MANY_RELATION = "javax.persistence.ManyToMany";
	public static final String EMBEDDEDID_RELATION = "javax.persistence.EmbeddedId";
	
	// query to get classes with Entity and Embeddable annotations
	private static final String entityAnnClasses =  "SELECT structures.referableid AS structid, structures.sname AS structname, "
													+ "metadata.startline, metadata.endline, metadata.startcolumn, "
													+ "metadata.endcolumn, files.fname, packages.qname, "
													+ "case binaryelements.qname when 'javax.persistence.Entity' then 1 when 'javax.persistence.Embeddable' then 2 end "
													+ "FROM modifiers " 
													+ "INNER JOIN modjavaannotations ON modifiers.modifiersid = modjavaannotations.modifiersid " 
													+ "INNER JOIN javaannotations ON modjavaannotations.annotationid = javaannotations.expressionid " 
													+ "INNER JOIN referrences ON javaannotations.typeid = referrences.referenceid " 
													+ "INNER JOIN referables ON referrences.referableid = referables.referableid "
													+ "INNER JOIN binaryelements ON referables.referableid = binaryelements.referableid " 
													+ "INNER JOIN structures ON modifiers.modifiersid = structures.modifiersid "
													// added metadata and files because startline, endline and files name has to be retrieved
													+ "INNER JOIN metadata ON metadata.metadataid = structures.metadataid "
													+ "INNER JOIN files ON metadata.fileid = files.fileid "
													// added packages to retrieve the package qualified name of a struct -- used for the full qualified name
													+ "INNER JOIN packages ON structures.packageid = packages.referableid "
													+ "WHERE (files.projectid = ?) AND (referables.referablekind = 13) "
													+ "AND ((binaryelements.qname = 'javax.persistence.Entity') or binaryelements.qname='javax.persistence.Embeddable')";

	// query to get the methods/functions linked with the entities. The methods have to be annotated with the given relation annotation
	private static final String annMethods =  "SELECT functions.referableid AS methodid, functions.fname, refnames.sname AS retType, refnames.sequence "
											+ "FROM modifiers "
											+ "INNER JOIN modjavaannotations ON modifiers.modifiersid = modjavaannotations.modifiersid "
											+ "INNER JOIN javaannotations ON modjavaannotations.annotationid = javaannotations.expressionid "
											+ "INNER JOIN referrences ON javaannotations.typeid = referrences.referenceid "
											+ "INNER JOIN referables ON referrences.referableid = referables.referableid "
											+ "INNER JOIN binaryelements ON referables.referableid = binaryelements.referableid "
											+ "INNER JOIN functions ON modifiers.modifiersid = functions.modifiersid "
											+ "INNER JOIN structures ON functions.structureid = structures.referableid "
											// metadata and files are joined to filter by project
											+ "INNER JOIN metadata ON metadata.metadataid = structures.metadataid "
											+ "INNER JOIN files ON metadata.fileid = files.fileid "
											// added refnames for method return type
											+ "INNER JOIN refnames on functions.typeid = refnames.referenceid "
											+ "WHERE  (files.projectid = ?) AND (binaryelements.qname = ?) AND (structures.referableid = ?) AND (referables.referablekind = 13) "
											+ "ORDER BY  refnames.referenceid, refnames.sequence ASC ";

	
	// query to get the relation between classes on fields. In case of OneToMany, ManyToMany the variables/fields does not exist for a structure (type is array)
	private static final String fieldTypeClassIdDetailsOne =  "SELECT variables.metadataid, referrences.referableid, packages.qname FROM referrences INNER JOIN " +
															"variables ON referrences.referenceid = variables.typeid INNER JOIN packages ON referrences.packageid = packages.referableid " +
															"WHERE (variables.vname like ?) AND (referrences.structureid = ?) AND (variables.variablekind = 1)";
	
	// query to get the relation between classes on fields when the field is an array
	private static final String fieldTypeClassIdDetailsMany =   "SELECT functions.referableid AS methodid, functions.fname, "
                                                                    + "structures.referableid AS structureid, structures.sname "
                                                                    + "FROM functions INNER JOIN reftypearguments ON functions.typeid = reftypearguments.referenceid "
                                                                    + "INNER JOIN referrences ON reftypearguments.typeid = referrences.referenceid "
                                                                    + "INNER JOIN referables referables_1 ON referrences.referableid = referables_1.referableid "
                                                                    + "INNER JOIN structures ON referables_1.referableid = structures.referableid "
                                                                    + "WHERE  (functions.referableid =?) ";
	
	/**
	 * One hook shared by the ImportsContentProvider and the EZMouseTool. Its analysis, select job,
	 * graph info and model are only set in buildComponents, so it is incomplete before that call.
	 */
	private JavaMouseActionsHook mouseActionsHook = new JavaMouseActionsHook();

	
	/**
	 * super(id) runs first so that id is already set when initGraphDetails builds ERDGraphInfo
	 * from it.
	 */
	public ERDAnalysisJob(EZEntityID id) {
		super(id);
		initGraphDetails();
	}

	/**
	 * Creates the ERD-specific graph info, model and filter info, then calls the base method last
	 * so it sees these objects and not null fields.
	 */
	protected void initGraphDetails() {
		graphInfo = new ERDGraphInfo(id);
		graphInfo.setCloseHook(this);


		graphModel = new ERDModel(new AnalysisGraphManager());
		// The job's graphManager is taken from the model, so both work on the same
		// AnalysisGraphManager instance.
		graphManager = graphModel.getGraphManager();

		// A content provider is installed only when none is present, so an existing one is kept;
		// export is turned off for this view.
		if(graphInfo.getContentProviders() == null) {
			ImportsContentProvider icp = new ImportsContentProvider(mouseActionsHook);
			icp.setHasExport(false);
			graphInfo.setContentProvider(icp);
		}

		// Starts with no filter types; they are registered by addFilters during
		// finalTSGraphOperations, once the graph exists.
		gfi = new GraphFilterInfo();
		graphInfo.setGraphFilterInfo(gfi);
		super.initGraphDetails();
	}


	@Override
	public void buildComponents(org.eclipse.swt.widgets.Composite parent) {
		// The base construction runs first; the lines below then use canvas, analysis and
		// selectJob.
		super.buildComponents(parent);
		// Registers the mouse tool under the key "mouse" and makes it the default, so canvas mouse
		// events go to mouseActionsHook.
		canvas.getToolManager().register("mouse", new EZMouseTool(mouseActionsHook));
		canvas.getToolManager().setDefaultTool(canvas.getToolManager().getTool("mouse"));
		// The hook receives the job's objects only after the base components are built.
		mouseActionsHook.setAnalysis(analysis);
		mouseActionsHook.setSelectJob(selectJob);
		mouseActionsHook.setGraphInfo(graphInfo);
		mouseActionsHook.setGraphModel(graphModel);
	}


	/**
	 * Clears the model first so a rerun starts empty. An empty input list, a missing
	 * ProjectManager or a missing database project returns with the model still cleared. Query
	 * failures are only logged, and whatever was collected before the failure is still passed to
	 * the model.
	 */
	protected void computeResults(AbstractAnalysisGraphModel graphModel, IProgressMonitor monitor) {
		monitor.subTask(Messages.getString(ERDAnalysisJob.class,"compute.subtask.name"));
		((ERDModel) graphModel).clearModel();

		List<EZProjectInputType> inputs = analysis.getInputs();

		// only the first input project is analyzed
		Iterator iterator = inputs.iterator();
		// Only the first input is read; any further inputs are ignored.
		if (iterator.hasNext()) {

			EZProjectInputType ezPrj = (EZProjectInputType) iterator.next();
			EZEntityID  prjEntityId = ezPrj.getEntID();
			EZProjectIDSg projectSg =  (EZProjectIDSg) prjEntityId.getSegment(EZProjectIDSg.class);
			EZProject jPrj = projectSg.getEzProject();
			
			// The ProjectManager is looked up by project name plus the analysis server host and
			// port; null means no database connection is available.
			ProjectManager pm = AccessPoint.getProjectManager(jPrj
					.getName(), analysis.getServerHost(), 
					analysis.getServerPort());
			
			if (pm == null) {
				L.warn("no db connection for project: {}", jPrj.getName());
				return;
			}	

			IProject iPrj = jPrj.getProject();
			
			// The database project is found by the Eclipse project's name together with this sid.
			String sid = EclipseProjectsUtils.getProjectSid(iPrj);
			
			Project dbPrj = pm.getProject(jPrj.getName(), sid, null,  ProjectManager.JAVA_PROJECT, false);

			if (dbPrj == null)  
				return; 


			// Bound as the first parameter of every query, so that only files of this project
			// match.
			Integer prjID = dbPrj.getId();


			// Class structure id mapped to {qualified name (a StringBuilder), file name, start
			// line, start column, end line, end column, entity type}.
			Map<Integer, Object[]> classesAnnEntity = new HashMap<Integer, Object[]>();
			// Annotation name mapped to triplets of (field name, target class id, source class
			// id), filled by both the method path and the field path.
			Map<String, List<Triplet<String,Integer,Integer>>> relations = new HashMap<String, List<Triplet<String,Integer,Integer>>>();
			Connection conn = null;
			PreparedStatement stmt = null;
			try {
				// The port string is parsed here. A non-numeric port throws NumberFormatException,
				// which the catch below logs.
				conn = DBConnection.getConnection(jPrj.getProject(), analysis.getServerHost(),Integer.valueOf(analysis.getServerPort()));
				stmt = conn.prepareStatement(entityAnnClasses);

				stmt.setLong(1, prjID.intValue());

				// get annotated classes	
				ResultSet rows = stmt.executeQuery();

				// One row per annotation match. A class carrying both Entity and Embeddable yields
				// two rows, and the later put replaces the earlier entry for the same id.
				while (rows.next()) {
					Integer clsId = rows.getInt(1);
					String clsName = rows.getString(2);
					
					// The select puts start line and end line in columns 3 and 4 and the columns
					// in 5 and 6. The array below stores them as start line, start column, end
					// line, end column.
					Integer sLine = rows.getInt(3);
					Integer sCol = rows.getInt(5);
					
					Integer eLine = rows.getInt(4);
					Integer eCol = rows.getInt(6);
					
					String fileName = rows.getString(7);
					String packageName = rows.getString(8);
					// The CASE in the query gives 1 for Entity and 2 for Embeddable.
					int entityType = rows.getInt(9);
					
					// For example, package "com.acme.model" and class "Order" give
					// "com.acme.model.Order".
					StringBuilder classQualifiedName = new StringBuilder();
					classQualifiedName.append(packageName);
					classQualifiedName.append(".");
					classQualifiedName.append(clsName);
					
					classesAnnEntity.put(clsId, new Object[]{classQualifiedName, fileName, sLine, sCol, eLine, eCol, entityType});
				}	


				// Ten queries per class: the five relation annotations on getters, then the same
				// five on fields. Within each relation list, a class's method results precede its
				// field results, and classes follow HashMap key order.
				for (Integer clsId: classesAnnEntity.keySet()) {
					// compute relation details on annotated getter methods
					computeRelationDetailsOnMethods(ONE_TO_ONE_RELATION, prjID, conn, clsId, relations);
					computeRelationDetailsOnMethods(ONE_TO_MANY_RELATION, prjID, conn, clsId, relations);
					computeRelationDetailsOnMethods(MANY_TO_ONE_RELATION, prjID, conn, clsId, relations);
					computeRelationDetailsOnMethods(MANY_TO_MANY_RELATION, prjID, conn, clsId, relations);
					computeRelationDetailsOnMethods(EMBEDDEDID_RELATION, prjID, conn, clsId, relations);

					// compute relation details on fields
					computeRelationDetailsOnFields(ONE_TO_ONE_RELATION, prjID, conn, clsId, relations);
					computeRelationDetailsOnFields(ONE_TO_MANY_RELATION, prjID, conn, clsId, relations);
					computeRelationDetailsOnFields(MANY_TO_ONE_RELATION, prjID, conn, clsId, relations);
					computeRelationDetailsOnFields(MANY_TO_MANY_RELATION, prjID, conn, clsId, relations);
					computeRelationDetailsOnFields(EMBEDDEDID_RELATION, prjID, conn, clsId, relations);

				}

			}catch (Exception e) {
				// Logged at debug only and not rethrown, so the model is still set up below with
				// partial data.
				L.debug("Unexpected error.", e);
			}

			finally {
				// Closing the statement also closes its open result set, per JDBC.
				if(stmt!= null)
					try {
						stmt.close();
					} catch (SQLException e) {
						L.debug("Unexpected error.", e);
					}
				if (conn != null) {
					try {
						conn.close();
					} catch (Exception e) {
						L.debug("Unexpected error.", e);
					}
					conn = null;
				}

			}

			((ERDModel) graphModel).setProject((JavaProject) jPrj);
			((ERDModel) graphModel).setClassesAnnEntity(classesAnnEntity);
			((ERDModel) graphModel).setRelations(relations);
			
			((ERDModel) graphModel).setStateListener(wuStateListener);

			// Runs after the model has received the project, classes, relations and the state
			// listener, giving the listener's part state manager the current canvas.
			wuStateListener.getWuPartStateManager().setCanvas(canvas);
			
		}
	}

	
	/**
	 * Compute the relation details based on annotated getter methods
	 * @param relationType
	 * @param prjID
	 * @param conn
	 * @param clsId
	 * @param relations
	 * @throws SQLException
	 */
	private void computeRelationDetailsOnMethods(String relationType, Integer prjID, Connection conn, Integer clsId, Map<String, List<Triplet<String,Integer,Integer>>> relations) throws SQLException {

		// Annotated method id mapped to its name. The query can return several refnames rows for
		// one method, and these collapse into one entry because the key repeats.
		Map<Integer,String> methsAnnIds = new HashMap<Integer,String>();
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(annMethods);

			// Parameters are project id, annotation qualified name and owning class id.
			stmt.setLong(1, prjID.intValue());
			stmt.setString(2, relationType);
			stmt.setLong(3, clsId.intValue());

			// get annotated methods	
			ResultSet methodRows = stmt.executeQuery();

			while (methodRows.next()) {	
				Integer methId = methodRows.getInt(1);
				String methName = methodRows.getString(2);
				String methType = methodRows.getString(3);
				int methSeq = methodRows.getInt(4);
				
				methsAnnIds.put(methId, methName);
			}

			String fieldName = null;
			// extract field names from methods that starts with "get" or "is"
			Integer clsTypeId;
			// Each annotated getter is turned into a property name, and targets are then looked up
			// through either the field type or the return type's type arguments.
			for (Integer methId: methsAnnIds.keySet()) {

				String methName = methsAnnIds.get(methId);
				// "getCustomer" gives "Customer" and "isActive" gives "Active". Any other name
				// leaves fieldName null, the charAt call then throws, and the catch below ends the
				// remaining methods for this relation type.
				if(methName.startsWith("get")) {
					fieldName = methName.substring(3);
				}else if(methName.startsWith("is")) {
					fieldName = methName.substring(2);
				}else {
					fieldName =null;
				}
				
				
				
				String firstLetter = String.valueOf(fieldName.charAt(0));
				
				// Lowercases the first character, for example "Customer" to "customer". The letter
				// is used as a regex, which matches a plain letter literally at index 0.
				fieldName = fieldName.replaceFirst(firstLetter, firstLetter.toLowerCase());

				
				// The list for this relation type is created once and shared across classes and
				// across both paths.
				List<Triplet<String, Integer, Integer>> values = relations.get(relationType);
				if (values == null) {
					values = new ArrayList<Triplet<String,Integer,Integer>>();
					relations.put(relationType, values);
				}

				//ONE_TO_ONE_RELATION-MANY_TO_ONE treat them as variables/fields (following the variable/field function id in order to get the tuple with start,end lines)

				if(ONE_TO_ONE_RELATION.equals(relationType)|| MANY_TO_ONE_RELATION.equals(relationType)) {
					// for argument types - get class ids (target)

					stmt = conn.prepareStatement(fieldTypeClassIdDetailsOne);
					// Matched with LIKE, so any '_' or '%' in the name acts as a wildcard.
					stmt.setString(1, fieldName);
					// Limits the match to kind-1 variables whose type reference lies in the
					// current class structure.
					stmt.setLong(2, clsId.intValue());

					ResultSet fieldRows = stmt.executeQuery();

					while (fieldRows.next()) {
						// Column 2 is the referable id of the field's type, which is the target
						// class. Each matching row adds one triplet.
						clsTypeId = fieldRows.getInt(2);

						values.add(new Triplet<String, Integer, Integer>(fieldName,clsTypeId,clsId));

					}

				}

				else {
					// for arrays, the fields are of declared type - in methods will use functions
					stmt = conn.prepareStatement(fieldTypeClassIdDetailsMany);
					// Follows the getter's return type to its type arguments. For example, a
					// List<Order> return gives Order's structure id.
					stmt.setLong(1, methId.intValue());
					
					ResultSet typeRows = stmt.executeQuery();
					
					while (typeRows.next()) {
						// Column 3 is the structure id of the type argument, used as the target
						// class.
						clsTypeId = typeRows.getInt(3);

						values.add(new Triplet<String, Integer, Integer>(fieldName,clsTypeId,clsId));
					}


				}

			}

		}catch (Exception e) {
			// relations that cannot be computed are skipped
		}

		finally {
			// Only the statement held in stmt at this point is closed here.
			if(stmt!= null)
				try {
					stmt.close();
				} catch (SQLException e) {
					L.debug("Unexpected error.", e);
				}


		}
	}
	/**
	 * Compute the relation details based on the classes fields
	 * @param relationType
	 * @param prjID
	 * @param conn
	 * @param clsId
	 * @param relations
	 * @throws SQLException
	 */
	private void computeRelationDetailsOnFields(String relationType, Integer prjID, Connection conn, Integer clsId, Map<String, List<Triplet<String,Integer,Integer>>> relations) throws SQLException {
	
		// Selects fields of the given class that carry the given annotation. The left join keeps
		// fields whose type reference does not resolve; getInt then reads the SQL NULL as 0.
		String relationsOnFieldsQuery = 
				  "SELECT structures.sname, variables.referableid, variables.vname, variables.typeid, fieldTypeRef.referableid as vtype, binaryelements.qname\n" + 
				  "FROM modifiers \n" + 
				  "INNER JOIN modjavaannotations ON modifiers.modifiersid = modjavaannotations.modifiersid \n" + 
				  "INNER JOIN javaannotations ON modjavaannotations.annotationid = javaannotations.expressionid \n" + 
				  "INNER JOIN referrences ON javaannotations.typeid = referrences.referenceid \n" + 
				  "INNER JOIN referables ON referrences.referableid = referables.referableid \n" + 
				  "INNER JOIN binaryelements ON referables.referableid = binaryelements.referableid \n" + 
				  "INNER JOIN variables ON modifiers.modifiersid = variables.modifiersid \n" + 
				  "left JOIN referrences as fieldTypeRef on variables.typeid = fieldTypeRef.referenceid\n" + 
				  "INNER JOIN fields ON variables.referableid = fields.variableid \n" + 
				  "INNER JOIN structures ON fields.structureid = structures.referableid \n" + 
				  "INNER JOIN refnames ON refnames.referenceid = referrences.referenceid \n"
				  + " inner join files on files.fileid=referrences.fileid \n" +
				  "WHERE (referables.referablekind = 13) \n" + 
				  "AND  (files.projectid = ?)\n" + 
				  "AND (binaryelements.qname = ?) \n" + 
				  "AND (structures.referableid = ?)\n" + 
				  "order by structures.sname";
		
		// The list is created before the query runs, so after any class is processed the map holds
		// a key for all five relation types, even ones with no matches.
		List<Triplet<String, Integer, Integer>> values = relations.get(relationType);
		if (values == null) {
			values = new ArrayList<Triplet<String,Integer,Integer>>();
			relations.put(relationType, values);
		}

		PreparedStatement stmt = null;
		try {
		stmt = conn.prepareStatement(relationsOnFieldsQuery);

		stmt.setLong(1, prjID.intValue());
		// The relation type doubles as the annotation qualified name to match.
		stmt.setString(2, relationType);
		stmt.setLong(3, clsId.intValue());

		// get annotated fields	
		ResultSet rows = stmt.executeQuery();

		while (rows.next()) {
			// Column 3 is the field name and column 5 is the referable id of the field's type, the
			// target class.
			String fieldName = rows.getString(3);
			Integer clsTypeId = rows.getInt(5);

			// Same triplet shape as the method path, so both feed the same list for each relation
			// type.
			values.add(new Triplet<String, Integer, Integer>(fieldName, clsTypeId, clsId));

		}
		}catch (Exception e) {
			// relations that cannot be computed are skipped
		}

		finally {
			if(stmt!= null)
				try {
					stmt.close();
				} catch (SQLException e) {
					L.debug("Unexpected error.", e);
				}

		}
	}
	
	
	/**
	 * Registers one filter type per edge class (the four cardinalities and EmbeddedId) plus
	 * ClassNode. The legend entries later use the same classes.
	 */
	private void addFilters() {
		gfi.registerFilterType(OneToOne.class);
		gfi.registerFilterType(OneToMany.class);
		gfi.registerFilterType(ManyToOne.class);
		gfi.registerFilterType(ManyToMany.class);
		gfi.registerFilterType(ClassNode.class);

		gfi.registerFilterType(EmbeddedId.class);


	
	}

	/**
	 * Filters are set up before the base operations run, and only when the filter info exists.
	 */
	@Override
	protected IStatus finalTSGraphOperations(IProgressMonitor monitor, IStatus result) {
		IStatus st = null;
		if (gfi != null) {
			addFilters();
			// A set, so a member reachable both as an edge and as a node is passed to initFilters
			// only once.
			Collection<TSGraphMember> nodesAndEdges = new HashSet<TSGraphMember>();
			// Takes the edges and class nodes that the ERD model built from the computed classes
			// and relations.
			nodesAndEdges.addAll(((ERDModel) graphModel).tsEdges);
			nodesAndEdges.addAll(((ERDModel) graphModel).classesTSNode.values());
			gfi.initFilters(graphManager, graphModel.getGraph(), canvas,
					(TSEOverviewComponent) graphInfo.getOverviewComponent(), nodesAndEdges);
		}
		st = super.finalTSGraphOperations(monitor, result);
		return st;
	}

	
	@Override
	public void makeGraphActions() {

		// Base actions are created first, then the edge and icon actions contributed by the menu
		// and toolbar methods below.
		super.makeGraphActions();

		createEdgesActions();
		createIconActions();
	}

	@Override
	public List getMenuItems() {
		// Edge and icon entries are appended after the base menu entries.
		List menus = super.getMenuItems();
		contributeEdgesEntries(menus);
		contributeIconEntries(menus);
		return menus;
	}

	@Override
	public List getToolBarItems() {
		List defaultTools = super.getToolBarItems();
		// Edge entries come first, then a separator, then the default tools. Icon entries appear
		// only in the menu.
		List toolbars = new ArrayList();
		contributeEdgesEntries(toolbars);
		toolbars.add(new Separator());
		toolbars.addAll(defaultTools);
		return toolbars;
	}

	@Override
	public void changeActionsState(boolean state) {

		// The edge actions update their state without the flag, while the icon actions receive it.
		super.changeActionsState(state);
		changeEdgesActionsState();
		changeIconsActionsState(state);
	}

	/**
	 * A non-static inner class, so it reads the enclosing job's gfi and graphModel.
	 */
	public class ERDGraphInfo extends GraphInfoAdapter {
		public static final String COPYRIGHT = "\n" +
				"\n" +
				"Licensed Materials - Property of Example Corp\n" +
				"5737-B16\n" +
				"\ufffd\ufffd Copyright Example Corp. 2003, 2016.\n" +
				"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
				"restricted by GSA ADP Schedule Contract with Example Corp.\n" +
				"\n" +
				"";
		public ERDGraphInfo(EZEntityID id) {
			super(id);
		}

		@Override
		public Image getImage() {

			// Created once and cached in the image field; later calls return the same Image.
			if (image == null) {
				image = Activator.getImageDescriptor("icons/erd.png").createImage();
			}

			return image;
		}

		@Override
		public String getText() {

			// Joins the analysis input set with commas, for example {"A","B"} gives "A,B" in set
			// iteration order. Without an analysis segment the argument is empty.
			StringBuffer buf = new StringBuffer();
			EZEntityID entityID = getID();
			AnalysisIDSegment seg = (AnalysisIDSegment) entityID.getSegment(AnalysisIDSegment.class);
			if (seg != null) {
				AbstractAnalysis analysis = (AbstractAnalysis) seg.getAnalysis();
				Set set = analysis.getInputSet();
				if (set != null) {
					Iterator it = set.iterator();
					while (it.hasNext()) {
						if (buf.length() > 0)
							buf.append(",");
						// The cast requires every element of the input set to be a String.
						buf.append((String) it.next());
					}
				}
			}
			String text = Messages.getString(ERDAnalysisJob.class, "analyze.title",
					new String[] { buf.toString() });

			return text;
		}
		@Override
		public ComponentBuilderInterface getLegendControl() {
			// The builder creates the legend on demand. getPercent reads legend, so it depends on
			// buildComponent having run first.
			return new ComponentBuilderInterface() {
				public Composite buildComponent(Composite parent) {
					ScrolledComposite sc = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
					// Assigned to the graph info's legend field, where getPercent reads it later.
					legend = new LegendPanel(sc, SWT.NONE);
					legend.setImageDescriptorProvider(new ImageDescriptorProvider() {
						public ImageDescriptor getImageDescriptor(String image) {
							return Activator.getImageDescriptor(image);
						}
					});
					// Connects the legend to the job's filter info, whose types addFilters
					// registered.
					legend.setFilters(gfi);

					// Only styles 2 and 0 place a class entry; any other style leaves ClassNode
					// out of the legend.
					int uiStyle = graphModel.getUIStyle();
					String msg = null;
					
					msg = Messages.getString(ERDAnalysisJob.class, "class.legend.text");
					// gradient UI style
					if (uiStyle == 2){
						legend.placeLegendEntry(ClassNode.class, "icons/legend/javaClass.png", msg);
					}

					// flat UI style
					if (uiStyle == 0){
						legend.placeLegendEntry(ClassNode.class, "icons/legend/paleRed.gif", msg);
					}
					
					msg = Messages.getString(ERDAnalysisJob.class, "oneToOne.legend.text");
					// Each relation edge type always gets an entry, whatever the UI style.
					legend.placeLegendEntry(OneToOne.class, "icons/legend/continousBlueArrow.png", msg);

					msg = Messages.getString(ERDAnalysisJob.class, "oneToMany.legend.text");
					legend.placeLegendEntry(OneToMany.class, "icons/legend/rightContinousMagentaArrow.png", msg);

					msg = Messages.getString(ERDAnalysisJob.class, "manyToOne.legend.text");
					legend.placeLegendEntry(ManyToOne.class, "icons/legend/rightContinousCyanArrow.png", msg);

					msg = Messages.getString(ERDAnalysisJob.class, "manyToMany.legend.text");
					legend.placeLegendEntry(ManyToMany.class, "icons/legend/continousGreenArrow.png", msg);

					msg = Messages.getString(ERDAnalysisJob.class, "embeddedId.legend.text");
					legend.placeLegendEntry(EmbeddedId.class, "icons/legend/redContinuous_arrow.png", msg);
					
					sc.setContent(legend);
					sc.setExpandHorizontal(true);
					sc.setExpandVertical(true);
					legend.pack();
					// The minimum size is the packed legend size, so scroll bars appear once the
					// viewport is smaller than the legend.
					sc.setMinSize(legend.getSize());
					return sc;
				}

				public int getPercent() {
					// Percentage of the grandparent's width left over beside the legend. For
					// example, a 200 px legend in 800 px gives 100*600/800 = 75.
					int legendW = legend.getSize().x;
					int x = legend.getParent().getParent().getSize().x;
					int percent = (int)(100 * (x - legendW) / x);
					return percent;
				}
			};

		}

		@Override
		public boolean hasLegend() {
			// Always reports a legend, which getLegendControl supplies.
			return true;
		}

		@Override
		public ISelectionListener getSelectionListener() {
			// No selection listener is provided for this graph.
			return null;
		}
	}
}
