/*
 * Computes per-class Java complexity metrics from the database for a list of input files, and
 * separately a backfired function-point figure from their lines of code. computeAll loads the file
 * ids into metrics_temp through EZHelpingTable and runs eight metric queries, each returning a map
 * keyed by an id. It merges those maps by id into mapAll, then turns every merged entry into an
 * Obj4JavaComplexityReport while tracking the minimum and maximum of each reported measure. The
 * result list, the extremes and the item count are only filled after computeAll has run.
 * computeLOC repeats the temp-table step and sums the LOC values.
 */
package com.ez.java.project.reports.metrics;

import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.java.project.reports.complexity.Obj4JavaComplexityReport;
import com.ez.java.project.reports.db.EZPrepStmtPool;
import com.ez.reports.core.utils.Utils;

import java.sql.Connection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class has as purpose the calculation of the complexity metrics by using the DB
 *
 */
public class EZMetricsDB {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Examplesoft\n"
			+ "5737-B16\n"
			+ "\ufffd\ufffd Copyright Examplesoft 2003, 2016.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Examplesoft.\n\n";

	private static final Logger L = LoggerFactory.getLogger(EZMetricsDB.class);
	
	/**
	 * Lines of code per function point for "java", used as the divisor in computeLOC. When the
	 * lookup yields null, computeLOC stores 80 here.
	 */
	private static Integer BACKFIRED_FUNCTION_POINTS = Utils.getBFP("java");
	
	private List<Obj4JavaComplexityReport> resultList;
	/**
	 * Maxima start at negative infinity and minima at positive infinity, so the first compared
	 * value always replaces them. With no merged entries they keep these infinite values.
	 */
	private double max1 = Double.NEGATIVE_INFINITY;
	private double max2 = Double.NEGATIVE_INFINITY;
	private double max3 = Double.NEGATIVE_INFINITY;
	private double max4 = Double.NEGATIVE_INFINITY;
	private double max5 = Double.NEGATIVE_INFINITY;
	private double max6 = Double.NEGATIVE_INFINITY;
	private double max7 = Double.NEGATIVE_INFINITY;
	private double max8 = Double.NEGATIVE_INFINITY;
	
	private double min1 = Double.POSITIVE_INFINITY;
	private double min2 = Double.POSITIVE_INFINITY;
	private double min3 = Double.POSITIVE_INFINITY;
	private double min4 = Double.POSITIVE_INFINITY;
	private double min5 = Double.POSITIVE_INFINITY;
	private double min6 = Double.POSITIVE_INFINITY;
	private double min7 = Double.POSITIVE_INFINITY;
	private double min8 = Double.POSITIVE_INFINITY;
	
	/**
	 * Merged metric values per class id. Entries are found by a linear scan comparing ids
	 * (searchInMap and searchInMap4Key), and the stored key object is reused on each update.
	 */
	private HashMap<NumberOfDescendantsNew.ClassNameAndID, TempObj4JavaComplexityreport> mapAll = new HashMap<NumberOfDescendantsNew.ClassNameAndID, TempObj4JavaComplexityreport>();
	/**
	 * Number of reports added to resultList by computeMax.
	 */
	private int diagramItemsNumber;
	
	private Connection connection;
	private List<EZObjectType> input;
	
	public EZMetricsDB(Connection conn,List<EZObjectType> input) {
		connection = conn;
		this.input = input;
	}
	
	/**
	 * Does nothing when connection or input is null. mergeAll must run before computeMax, because
	 * computeMax reads only mapAll.
	 */
	public void computeAll()
	{
		if(connection != null && input != null)
		{
			//we have as input the list of files for which we have to calculate the metrics
			//so we have to add the file from the input list into a temp table, 
			//then the join between this temp table and the "files" table will be done
			EZHelpingTable table = new EZHelpingTable(connection);
			table.insertFileIDIntoTempTable(input);
					
			AggregateComplexityRAO agg = new AggregateComplexityRAO(connection);
			HashMap<Integer, Integer> aggVal = agg.computeAggregateComplexity4All();
			
			L.debug(" aggregate complexity: {}", aggVal);
			
			LinesOfCommentsRAO comments = new LinesOfCommentsRAO(connection);
			HashMap<Integer, Integer> commVal = comments.computeLinesOfComments4All();
			
			L.debug(" lines of comments: {}", commVal);
						
			NumberOfClassesRAO nrClasses = new NumberOfClassesRAO(connection);
			HashMap<Integer, Integer> nrClsVal = nrClasses.computeNumberOfClasses4All();
			
			L.debug(" number of classes: {}", nrClsVal);
			
			NumberOfDataMembersRAO nrDataMem= new NumberOfDataMembersRAO(connection);
			HashMap<Integer, Integer> nrDataMemVal = nrDataMem.computeNumberOfDataMembers4All();
			
			L.debug(" number of data members: {}", nrDataMemVal);
			
			NumberOfInnerClassesRAO nrinner = new NumberOfInnerClassesRAO(connection);
			HashMap<Integer, Integer> nrInnerVal = nrinner.computeNumberOfInnerClasses4All();
			
			L.debug(" number of inner classes: {}", nrInnerVal);
						
			EZPrepStmtPool stmtPool = new EZPrepStmtPool(connection);			

			DepthInInheritanceTreeNew depthInherit = new DepthInInheritanceTreeNew(connection);
			HashMap<Long, Long> depthInheritVal = depthInherit.computeDepthInInheritanceTreeForMainClass4All_new();
			
			L.debug("DepthInInheritanceTree: {}", depthInheritVal);
			
			NumberOfMethodsRAO nrMethods = new NumberOfMethodsRAO(connection);
			HashMap<Integer, Integer> nrMethodsVal = nrMethods.computeNumberOfMethods4All();
						
			L.debug(" number of methods: {}", nrMethodsVal);

			NumberOfDescendantsNew nrDescendants = new NumberOfDescendantsNew(connection);
			HashMap<NumberOfDescendantsNew.ClassNameAndID, Long> nrDescendantsVal = nrDescendants.computeNumberOfDescendantsForMainClass4All_new();
			
			L.debug(" NumberOfDescendants: {}", nrDescendantsVal);

			stmtPool.clear();
			
			mergeAll(aggVal, commVal, nrClsVal, nrInnerVal, nrDataMemVal,
					 depthInheritVal, nrMethodsVal, nrDescendantsVal);
			
			L.debug(" Merge All finished");
			
			computeMax();
			
			L.debug("Compute Max finished");

		}	
		
	}

	/**
	 * Missing metrics become 0.0 through the getNotNull accessors. Example: two entries whose "N"
	 * values are 10 and 4 give max1 = 10 and min1 = 4.
	 */
	private void computeMax()
	{
		resultList = new ArrayList<Obj4JavaComplexityReport>();
		
		diagramItemsNumber = 0;
		Iterator it = mapAll.keySet().iterator();
		while(it.hasNext())
		{
			NumberOfDescendantsNew.ClassNameAndID o = (NumberOfDescendantsNew.ClassNameAndID) it.next();
			TempObj4JavaComplexityreport v = mapAll.get(o); 
			if(v != null)
			{
				//add into result map of metrics
				Obj4JavaComplexityReport obj = new Obj4JavaComplexityReport("", v.resName, new Double(v.getNotNullComm()), new Double(v.getNotNullNrDataMem()), 
										new Double(v.getNotNullNrMethods()), new Double(v.getNotNullNrInner()), new Double(v.getNotNullNrCls()), 
										new Double(v.getNotNullDepth()), new Double(v.getNotNullAgg()), new Double(v.getNotNullNrDescend()));
				
				resultList.add(obj);
				diagramItemsNumber++;
				
				// Each index tracks one report key: 1 is "N", 2 is "n", 3 is "V", 4 is "D", 5 is
				// "L", 6 is "E", 7 is "T" and 8 is "B". The min checks below use the same pairing.
				if(max1 < (Double)obj.get("N"))
					max1 = ((Double)obj.get("N")).doubleValue();
				
				if(max2 < (Double)obj.get("n"))
					max2 = ((Double)obj.get("n")).doubleValue();
				
				if(max8 < (Double)obj.get("B"))
					max8 = ((Double)obj.get("B")).doubleValue();
				
				if(max7 < (Double)obj.get("T"))
					max7 = ((Double)obj.get("T")).doubleValue();
				
				if(max6 < (Double)obj.get("E"))
					max6 = ((Double)obj.get("E")).doubleValue();
				
				if(max5 < (Double)obj.get("L"))
					max5 = ((Double)obj.get("L")).doubleValue();
				
				if(max4 < (Double)obj.get("D"))
					max4 = ((Double)obj.get("D")).doubleValue();
				
				if(max3 < (Double)obj.get("V"))
					max3 = ((Double)obj.get("V")).doubleValue();
				
				
				if(min1 > (Double)obj.get("N"))
					min1 = ((Double)obj.get("N")).doubleValue();
				
				if(min2 > (Double)obj.get("n"))
					min2 = ((Double)obj.get("n")).doubleValue();
				
				if(min8 > (Double)obj.get("B"))
					min8 = ((Double)obj.get("B")).doubleValue();
				
				if(min7 > (Double)obj.get("T"))
					min7 = ((Double)obj.get("T")).doubleValue();
				
				if(min6 > (Double)obj.get("E"))
					min6 = ((Double)obj.get("E")).doubleValue();
				
				if(min5 > (Double)obj.get("L"))
					min5 = ((Double)obj.get("L")).doubleValue();
				
				if(min4 > (Double)obj.get("D"))
					min4 = ((Double)obj.get("D")).doubleValue();
				
				if(min3 > (Double)obj.get("V"))
					min3 = ((Double)obj.get("V")).doubleValue();
			}
			
		}
	}
	
	/**
	 * The number passed to setValueAt selects which slot of the merged entry receives the map's
	 * values. Only the descendants map (8) has ClassNameAndID keys, so only it supplies class
	 * names.
	 */
	private void mergeAll(HashMap<Integer, Integer> aggVal,
			HashMap<Integer, Integer> commVal,
			HashMap<Integer, Integer> nrClsVal,
			HashMap<Integer, Integer> nrInnerVal,
			HashMap<Integer, Integer> nrDataMemVal,
			HashMap<Long, Long> depthInheritVal,
			HashMap<Integer, Integer> nrMethodsVal,
			HashMap<NumberOfDescendantsNew.ClassNameAndID, Long> nrDescendantsVal) {
		setValueAt(aggVal, 1);
		setValueAt(commVal, 2);
		setValueAt(nrClsVal, 3);
		setValueAt(nrInnerVal, 4);
		setValueAt(nrDataMemVal, 5);
		setValueAt(depthInheritVal, 6);
		setValueAt(nrMethodsVal, 7);
		setValueAt(nrDescendantsVal, 8);
	}
	
	/**
	 * Normalizes the key (Integer, Long or ClassNameAndID) and the value (Integer or Long) to
	 * Long. Example: key 42 with value 7 and field 3 sets nrClsVal of the entry for id 42 to 7.0,
	 * creating that entry if needed.
	 */
	private void setValueAt(HashMap map, int field) {
		
		Iterator<Object> it = map.keySet().iterator();
		while(it.hasNext())
		{
			Object o = it.next();
			Object v = map.get(o);
			Long idToFind = null;
			String resName = "";
			
			if(o instanceof Integer)
				idToFind = new Long(((Integer)o).intValue());
			else if(o instanceof Long)
				idToFind = (Long) o;
			else if(o instanceof NumberOfDescendantsNew.ClassNameAndID)
			{
				idToFind = ((NumberOfDescendantsNew.ClassNameAndID) o).id;
				resName = ((NumberOfDescendantsNew.ClassNameAndID) o).name;
				if(resName == null)
					resName = "";
			}
			
			Long vv = null;
			if(v instanceof Integer)
				vv = new Long(((Integer)v).intValue());
			else if(v instanceof Long)
				vv = new Long(((Long)v).longValue());
			
			// When the id is already present, both the existing value and its key object are
			// found. Putting back with the same key object overwrites that entry instead of adding
			// a second entry for the id.
			TempObj4JavaComplexityreport obj = searchInMap(idToFind);
			NumberOfDescendantsNew.ClassNameAndID key = searchInMap4Key(idToFind);
			
			if(obj == null)		//nu exista un astfel de rezultat in mapa
			{
				obj = new TempObj4JavaComplexityreport();
				obj.resName = resName;
			}
			else
			{
				// A name that is already stored is kept; a name is only filled in when the stored
				// one is empty.
				if(obj.resName == null || obj.resName.length() == 0)
					obj.resName = resName;
			}

			switch (field) {
				case 1: 
					obj.aggVal = new Double(vv.longValue());
					break;
				case 2:
					obj.commVal = new Double(vv.longValue());
					break;
				case 3:
					obj.nrClsVal = new Double(vv.longValue());
					break;
				case 4:
					obj.nrInnerVal = new Double(vv.longValue());
					break;
				case 5:
					obj.nrDataMemVal = new Double(vv.longValue());
					break;
				case 6: 
					obj.depthInheritVal = new Double(vv.longValue());
					break;
				case 7:
					obj.nrMethodsVal = new Double(vv.longValue());
					break;
				case 8:
					obj.nrDescendantsVal = new Double(vv.longValue());
					break;
				// For a field number outside 1..8, the method returns at the first key and nothing
				// of this map is stored.
				default:
					return;
			}
			
			// A new key carries only the id. Its name comes from the merged entry just below.
			if(key == null)
			{
				key = new NumberOfDescendantsNew.ClassNameAndID();
				key.id = idToFind;
			}
			
			if(key.name == null || key.name.length() == 0)
			{
				key.name = obj.resName;
			}
			
			mapAll.put(key, obj);
		}
	}

	/**
	 * One row of merged metric values for a class id. A null slot means that metric's query
	 * returned nothing for this id.
	 */
	static class TempObj4JavaComplexityreport
	{
		String resName;
		Double aggVal;
		Double commVal;
		Double nrClsVal;
		Double nrInnerVal;
		Double nrDataMemVal;
		Double depthInheritVal;
		Double nrMethodsVal;
		Double nrDescendantsVal;
		
		/**
		 * Each getNotNull accessor replaces a null slot with 0.0, stores it, and returns it.
		 */
		public Double getNotNullAgg()
		{
			if(aggVal == null)
				aggVal = new Double(0.0);
			return aggVal;
		}
		
		public Double getNotNullComm()
		{
			if(commVal == null)
				commVal = new Double(0.0);
			return commVal;
		}

		public Double getNotNullNrCls()
		{
			if(nrClsVal == null)
				nrClsVal = new Double(0.0);
			return nrClsVal;
		}
		
		public Double getNotNullNrInner()
		{
			if(nrInnerVal == null)
				nrInnerVal = new Double(0.0);
			return nrInnerVal;
		}
		
		public Double getNotNullNrDataMem()
		{
			if(nrDataMemVal == null)
				nrDataMemVal = new Double(0.0);
			return nrDataMemVal;
		}
		
		public Double getNotNullDepth()
		{
			if(depthInheritVal == null)
				depthInheritVal = new Double(0.0);
			return depthInheritVal;
		}
		
		public Double getNotNullNrMethods()
		{
			if(nrMethodsVal == null)
				nrMethodsVal = new Double(0.0);
			return nrMethodsVal;
		}
		
		public Double getNotNullNrDescend()
		{
			if(nrDescendantsVal == null)
				nrDescendantsVal = new Double(0.0);
			return nrDescendantsVal;
		}
	}
	
	/**
	 * Linear scan comparing the int values of the ids. A null on either side never matches.
	 */
	private TempObj4JavaComplexityreport searchInMap(Long id)
	{
		TempObj4JavaComplexityreport result = null;
		
		Iterator<NumberOfDescendantsNew.ClassNameAndID> it = mapAll.keySet().iterator();
		while(it.hasNext())
		{
			NumberOfDescendantsNew.ClassNameAndID o = it.next();
			if(o.id != null && id != null && o.id.intValue() == id.intValue())
			{
				TempObj4JavaComplexityreport v = mapAll.get(o); 
				result = v;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Same id match as searchInMap, but returns the stored key object.
	 */
	private NumberOfDescendantsNew.ClassNameAndID searchInMap4Key(Long id)
	{
		NumberOfDescendantsNew.ClassNameAndID result = null;
		
		Iterator<NumberOfDescendantsNew.ClassNameAndID> it = mapAll.keySet().iterator();
		while(it.hasNext())
		{
			NumberOfDescendantsNew.ClassNameAndID o = it.next();
			if(o.id != null && id != null && o.id.intValue() == id.intValue())
			{
				result = o;
				break;
			}
		}
		
		return result;
	}

	public List<Obj4JavaComplexityReport> getResultList() {
		return resultList;
	}

	public void setResultList(List<Obj4JavaComplexityReport> resultList) {
		this.resultList = resultList;
	}

	public double getMax1() {
		return max1;
	}

	public double getMax2() {
		return max2;
	}

	public double getMax3() {
		return max3;
	}

	public double getMax4() {
		return max4;
	}

	public double getMax5() {
		return max5;
	}

	public double getMax6() {
		return max6;
	}

	public double getMax7() {
		return max7;
	}

	public double getMax8() {
		return max8;
	}

	public double getMin1() {
		return min1;
	}

	public double getMin2() {
		return min2;
	}

	public double getMin3() {
		return min3;
	}

	public double getMin4() {
		return min4;
	}

	public double getMin5() {
		return min5;
	}

	public double getMin6() {
		return min6;
	}

	public double getMin7() {
		return min7;
	}

	public double getMin8() {
		return min8;
	}

	public int getDiagramItemsNumber() {
		return diagramItemsNumber;
	}

	public void setDiagramItemsNumber(int diagramItemsNumber) {
		this.diagramItemsNumber = diagramItemsNumber;
	}
	
	/**
	 * After this call, mapAll and resultList are null, and getResultList returns null.
	 */
	public void clear()
	{
		if(mapAll != null)
		{
			mapAll.clear();
			mapAll = null;
		}
		
		if(resultList != null)
		{
			resultList.clear();
			resultList = null;
		}

	}
	
	/**
	 * Returns null when connection or input is null, or when the summed LOC is not positive.
	 * Example: a total of 1600 with 80 lines per point gives 20, formatted with at least two
	 * fraction digits, such as 20.00 in a locale that uses a dot.
	 */
	public String computeLOC()
	{
		String BFP = null;
		
		if(connection != null && input != null)
		{
			//we have as input the list of files for which we have to calculate the metrics
			//so we have to add the file from the input list into a temp table, 
			//then the join between this temp table and the "files" table will be done
			EZHelpingTable table = new EZHelpingTable(connection);
			table.insertFileIDIntoTempTable(input);
					
			AggregateComplexityRAO agg = new AggregateComplexityRAO(connection);
			HashMap<Integer, Integer> aggVal = agg.computeLOC4All();
			
			L.debug(" LOC: {}", aggVal);
			
			//compute the sum
			Integer totalLOC = new Integer(0);
			Iterator iterator = aggVal.values().iterator();
			while(iterator.hasNext())
			{
				Integer loc = (Integer)iterator.next();
				totalLOC = totalLOC.intValue() + loc.intValue(); 
			}
			
			// totalLOC is never null at this point, so only the positive check changes the
			// outcome.
			if(totalLOC != null && totalLOC.intValue() > 0)
			{
				//transform into the string format
				DecimalFormat f = new DecimalFormat();
				f.setMinimumFractionDigits(2);  
					
				// The default value is written to the static field, so later calls on any instance
				// reuse it.
				if(EZMetricsDB.BACKFIRED_FUNCTION_POINTS == null)	//safety
				{
					EZMetricsDB.BACKFIRED_FUNCTION_POINTS = 80;
				}
				
				Double d = new Double(totalLOC.intValue()) / EZMetricsDB.BACKFIRED_FUNCTION_POINTS.intValue();
				BFP = f.format(d);
			}

		}	
		
		return BFP;
	}

}
