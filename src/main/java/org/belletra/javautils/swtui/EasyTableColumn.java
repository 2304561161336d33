/*
 * Describes one table column: header, pixel width, property id, and how a cell value is taken from
 * a row that is a List, another Collection or an Object array, at the column's data index.
 * Package-private setters supply the column index, data index and manager. Until setIndex runs,
 * both indexes are -1 and getColumnEntryFromRowData returns null. Editing runs through
 * createCellEditor, getColumnModifierInput and setValue, and subclasses can override the simple
 * hooks for images, flags and special rows.
 */
package org.belletra.javautils.swtui;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.belletra.java.util.General;

public class EasyTableColumn<RowData> {

	protected final String header;
	protected final String propertyId;
	protected final int width;
	
	public EasyTableColumn(String header) {
		// Width from header length: null or under 4 characters gives 80, over 16 gives 200,
		// otherwise 40 + 10 per character, e.g. "Amount" gives 100.
		this(header,
				header==null || header.length()<4 ? 80 
						: header.length()>16 ? 200 :
							40 + 10 * (header.length()));
	}
	
	public EasyTableColumn(String header, int columnWidthPixels) {
		// A random 4-character suffix keeps property ids distinct for equal headers; a null header
		// gives an id starting with "null_".
		this(header, columnWidthPixels, header+"_"+General.makeRandomId(4));
	}
	
	public EasyTableColumn(String header, int columnWidthPixels, String propertyId) {
		this.header = header;
		this.width = columnWidthPixels;		
		this.propertyId = propertyId;
	}
	
	public Object getColumnEntryFromRowData(RowData rowData) {
		if (rowData==null) return null;
		if (getDataIndex()<0) return null;
		if (rowData instanceof Collection) {
			if (rowData instanceof List)
				return ((List<?>)rowData).get( getDataIndex() );
			// Other collections are walked in iteration order up to getDataIndex().
			Iterator<?> ii = ((Collection<?>)rowData).iterator();
			// The iterator throws NoSuchElementException when the data index is past the end.
			for (int i=0; i<getDataIndex(); i++)
				ii.next();
			return ii.next();
		} else if (rowData.getClass().isArray()) {
			// Only Object arrays fit this cast; a primitive array throws ClassCastException.
			return ((Object[])rowData)[getDataIndex()];
		} else {
			// single-element case
			return null;
		}
	}
	
	public String getColumnDisplayTextFromRowData(RowData rowData) {
		Object o = getColumnEntryFromRowData(rowData);
		// Null cells display as an empty string.
		if (o==null) return "";
		return o.toString();
	}
	
	public Object getColumnModifierInput(RowData rowData) { return getColumnDisplayTextFromRowData(rowData); }
	
	public boolean setValue(RowData rowData, Object newValue) {
		// rowData must be non-null. Lists and Object arrays are written at the data index, and any
		// other row returns false, leaving it unchanged.
		if (rowData instanceof List) {
			((List)rowData).set(getDataIndex(), newValue);
			return true;
		} else if (rowData.getClass().isArray()) {
			((Object[])rowData)[getDataIndex()] = newValue;
			return true;
		} else return false;
	}
	
	public Image getColumnImageFromRowData(RowData rowData) {
		// allow implementors to do this themselves if needed
		return null;
	}

	public String getHeader() {
		return header;
	}
	
	public int getWidth() {
		return width;
	}

	public String getPropertyId() {
		// Only the three-argument constructor can leave propertyId null; the fallback is the
		// header, then the column index as text ("-1" before setIndex).
		if (propertyId!=null) return propertyId;
		if (header!=null) return header;
		return ""+index;
	}
	
	private int index = -1;
	private int dataIndex = -1;
	/**
	 * index is the table position and dataIndex the position within the row data; they are kept
	 * apart so the two need not match.
	 */
	void setIndex(int index, int dataIndex) {
		this.index = index;
		this.dataIndex = dataIndex;
	}
	public int getIndex() { return index; }
	public int getDataIndex() { return dataIndex; }

	private TableColumn associatedWidget;

	public void setAssociatedWidget(TableColumn tableColumn) {
		this.associatedWidget = tableColumn;
	}
	public TableColumn getAssociatedWidget() { return associatedWidget; }

	public boolean isDataColumn() { return true; }
	public boolean isModifiable() { return true; }
	public CellEditor createCellEditor(Table table) { return new TextCellEditor(table); }

	private EasyTableManager<RowData> easyTableManager;
	void setEasyTableManager(EasyTableManager<RowData> tm) {
		this.easyTableManager = tm;
	}
	public EasyTableManager<RowData> getEasyTableManager() { return easyTableManager; }

	public List<RowData> getSpecialRowMarkers() { return Collections.emptyList(); }
	public ITableLabelProvider getSpecialRowLabelProvider() { return null; }
	
}
