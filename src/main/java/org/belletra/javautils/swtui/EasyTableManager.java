/*
 * Builds an SWT table and its JFace viewer from a list of column definitions and keeps the viewer
 * in step with a list of row objects. Columns are registered first through the fluent configure
 * and addColumn calls, and createTable then builds the widgets, cell editors, label provider and
 * cell modifier from them, so columns must be added before createTable. Every change to the row
 * list goes through refreshFromData, which gives the viewer the rows followed by each column's
 * special marker rows. A mouse-move listener works out which row and column the pointer is over
 * and reports changes to rollover listeners.
 */
package org.belletra.javautils.swtui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/** simplifies SWT/JFace tables by reducing boilerplate 
 * (e.g. declarative table creation, label provider and editing)
 * */
public class EasyTableManager<RowData> {

	Composite parent;
	int style;
	
	public EasyTableManager() {
	}
	
	Table table = null;
	
	boolean showHeadings = true;
	boolean showLines = true;
	/**
	 * Column definitions in the order they become table columns; a column's position here is also
	 * its table column index, which the mouse listener relies on when mapping a pointer position
	 * back to a definition.
	 */
	private List<EasyTableColumn<RowData>> columnDefinitions = new ArrayList<EasyTableColumn<RowData>>();
	/**
	 * Maps each special marker row object to the column that supplied it; filled in createTable
	 * and checked by the label provider and cell modifier before any ordinary per-column handling,
	 * with lookups using the row's equals and hashCode.
	 */
	private Map<RowData,EasyTableColumn<RowData>> specialRowHandlers = new HashMap<RowData,EasyTableColumn<RowData>>();
 	
	public EasyTableManager<RowData> configureHeadings(boolean showHeadings) {
		this.showHeadings = showHeadings;
		return this;
	}
	
	public EasyTableManager<RowData> configureLines(boolean showLines) {
		this.showLines = showLines;
		return this;
	}
	
	/**
	 * Also gives the column a back reference to this manager, which the column may use when
	 * createTable attaches its widget.
	 */
	public EasyTableManager<RowData> addColumn(EasyTableColumn<RowData> column) {
		columnDefinitions.add(column);
		column.setEasyTableManager(this);
		return this;
	}
	
	TableViewer tableViewer = null;
	
	/**
	 * Multi-row, full-row selection with both scrollbars and a border; used by the one-argument
	 * createTable.
	 */
	private static final int DEFAULT_TABLE_STYLE = SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.HIDE_SELECTION | SWT.FULL_SELECTION;
	
	public Table createTable(Composite parent) {
		return createTable(parent, DEFAULT_TABLE_STYLE);
	}
	
	public Table createTable(Composite parent, int style) {
		table = new Table(parent, style);
		table.setHeaderVisible(showHeadings);
		table.setLinesVisible(showLines);

		tableViewer = new TableViewer(table); 

		// One editor per table column, indexed by column position as the viewer expects.
		CellEditor[] editors = new CellEditor[columnDefinitions.size()];

		int index = 0;
		// Counts only data columns, so each column gets a table position and, if it holds data, a
		// separate position among data columns; for example moveable, name, age gives positions 0,
		// 1, 2 and data positions -1, 0, 1.
		int dataIndex = 0;
		
		Map<String,EasyTableColumn<RowData>> columnsByProperty = new LinkedHashMap<String, EasyTableColumn<RowData>>();
		
		for (EasyTableColumn<RowData> column : columnDefinitions) {
			TableColumn tableColumn = new TableColumn(table, style, index);

			final int colIndex = index;
			final int dataColumnIndex; 
			if (column.isDataColumn())
				dataColumnIndex = dataIndex++;
			else dataColumnIndex = -1;
			column.setIndex(colIndex, dataColumnIndex);
			
			tableColumn.setResizable(true);
			tableColumn.setMoveable(false);
			tableColumn.setText(column.getHeader());
			tableColumn.setWidth(column.getWidth());
			
			column.setAssociatedWidget(tableColumn);
			
			// Property ids must be distinct: a repeated id replaces the earlier entry, leaving
			// fewer properties and label columns than table columns.
			columnsByProperty.put(column.getPropertyId(), column);
			
			editors[index] = column.createCellEditor(table);
			// A column that supplies no editor falls back to a plain text editor, so the editors
			// array has no null entries.
			if (editors[index]==null)
				editors[index] = new TextCellEditor(table);
			index++;
			
			// Each marker row is tied to the column that declared it; a marker declared by two
			// columns ends up with the later one.
			for (RowData marker: column.getSpecialRowMarkers())
				this.specialRowHandlers.put(marker, column);
		}

		// Keys of the LinkedHashMap keep definition order, so property names line up with the
		// editors and table columns.
		tableViewer.setColumnProperties(columnsByProperty.keySet().toArray(new String[0]));
		
		tableViewer.setLabelProvider(createTableLabelProvider(columnsByProperty)); 
		tableViewer.setCellModifier(createTableCellModifier(columnsByProperty));
		tableViewer.setCellEditors(editors);
		tableViewer.setContentProvider(createViewerContentProvider());
		table.addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent e) {
				if (table == e.widget) {
					// mouse within table;  work out the column
					int[] order = table.getColumnOrder();
					// Sums widths in display order until passing e.x; with widths 22, 100 and 80,
					// x = 50 stops at the second column because 22 <= 50 < 122, while a point past
					// the last column leaves idx at -1 and col null.
					int x = 0;
					int idx = -1;
					for (int columnIdx: order) {
						x += table.getColumn(columnIdx).getWidth();
						if (e.x < x) {
							idx = columnIdx;
							break;
						}
					}
					EasyTableColumn<RowData> col = null;
					// getColumnOrder gives creation indices, which equal positions in
					// columnDefinitions since the columns were created in that order.
					if (idx >= 0 && idx < columnDefinitions.size()) {
						col = columnDefinitions.get(idx);
					}
					// getItem returns null over empty space below the rows, which onRollover
					// treats as leaving the current item.
					EasyTableManager.this.onRollover(true, table.getItem(new Point(e.x, e.y)), col);
				} else {
					EasyTableManager.this.onRollover(false, null, null);
				}
			}
		});
		// the move listener only fires inside the table, so leaving it is reported from here
		table.addListener(SWT.MouseExit, e -> EasyTableManager.this.onRollover(false, null, null));
  	
		// Fills the new viewer with any rows set before the table existed.
		refreshFromData();
		return table;
	}
	
	/**
	 * Rollover state from the previous event, compared with each new event so listeners hear only
	 * changes.
	 */
	boolean lastRolloverInTable = false;
	TableItem lastRolloverItem = null;
	EasyTableColumn<RowData> lastRolloverCol;
	
	/**
	 * Events go out in a fixed order: enter-table first, then exit of the old item or column and
	 * enter of the new one, then exit-table last. For example, moving from row A to row B in
	 * column x fires onExit(A, x) then onEnter(B, x), and leaving the table then fires onExit(B,
	 * x) followed by onExitTable. An exit is sent whenever an item or column was recorded, but an
	 * enter only when the new item is non-null.
	 */
	protected void onRollover(boolean inTable, TableItem newItem, EasyTableColumn<RowData> col) {
		if (lastRolloverInTable!=inTable && inTable) {
			lastRolloverInTable = true;
			for (TableItemRolloverListener tirl: rolloverListeners)
				tirl.onEnterTable();
		}
		if (lastRolloverItem!=newItem || lastRolloverCol!=col) {
			if (lastRolloverItem!=null || lastRolloverCol!=null) {
				for (TableItemRolloverListener tirl: rolloverListeners)
					tirl.onExit(lastRolloverItem, lastRolloverCol==null ? null : lastRolloverCol.getPropertyId());
			}
			lastRolloverItem = newItem;
			lastRolloverCol = col;
			if (lastRolloverItem!=null) {
				for (TableItemRolloverListener tirl: rolloverListeners)
					tirl.onEnter(lastRolloverItem, col==null ? null : col.getPropertyId());
			}
		}
		if (lastRolloverInTable!=inTable && !inTable) {
			lastRolloverInTable = false;
			for (TableItemRolloverListener tirl: rolloverListeners)
				tirl.onExitTable();
		}
	}

	protected List<TableItemRolloverListener> rolloverListeners = new ArrayList<TableItemRolloverListener>();
	public void addRolloverListener(TableItemRolloverListener listener) {
		rolloverListeners.add(listener);
	}
	
	public static interface TableItemRolloverListener {
		/** mouse moves into table (in any visible part) */
		public void onEnterTable();
		/** mouse moves out of the table */
		public void onExitTable(); 
		/** mouse moves into a table item, but has not entered it before (or has exit from some other item);  
		 * colId may be null for none (overflow column or whitespace) */
		public void onEnter(TableItem item, String colId);
		/** mouse exits a table item, always paired with an enter event */
		public void onExit(TableItem item, String colId);
	}

	@SuppressWarnings("rawtypes")
	private IStructuredContentProvider createViewerContentProvider() {
		return new IStructuredContentProvider() {
			
			@Override
			public void dispose() {
			}
			
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
			
			// Only a List input yields rows; any other input, null included, shows an empty table.
			@Override
			public Object[] getElements(Object inputElement) {
				if (inputElement instanceof List)
					return ((List)inputElement).toArray();
				return new Object[0];
			}
		};
	}

	public List<EasyTableColumn<RowData>> getColumnDefinitions() {
		// Read-only view over the live list, so later addColumn calls show through it.
		return Collections.unmodifiableList(columnDefinitions);
	}
	
	// TODO should be public?
	protected ILabelProvider createTableLabelProvider(final Map<String,EasyTableColumn<RowData>> columnsByProperty) {
		return new EasyColumnSetLabelProvider(columnsByProperty.values());
	}
	
	protected ICellModifier createTableCellModifier(final Map<String,EasyTableColumn<RowData>> columnsByProperty) {
		return new EasyColumnSetCellModifier(columnsByProperty);
	}
	
	/**
	 * JFace passes a table column index, and the columns are copied from the map values in
	 * insertion order so index i names the i-th defined column.
	 */
	protected class EasyColumnSetLabelProvider extends LabelProvider implements ITableLabelProvider {

		final List<EasyTableColumn<RowData>> columns;
		public EasyColumnSetLabelProvider(Collection<EasyTableColumn<RowData>> collection) {
			columns = new ArrayList<EasyTableColumn<RowData>>(collection);
		}
		
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			// A marker row is drawn entirely by the special label provider of the column that owns
			// the marker, for every cell in that row.
			EasyTableColumn<RowData> specialColumn = specialRowHandlers.get(element);
			if (specialColumn!=null)
				return specialColumn.getSpecialRowLabelProvider().getColumnImage(element, columnIndex);
			return columns.get(columnIndex).getColumnImageFromRowData((RowData)element);
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			EasyTableColumn<RowData> specialColumn = specialRowHandlers.get(element);
			if (specialColumn!=null)
				return specialColumn.getSpecialRowLabelProvider().getColumnText(element, columnIndex);
			return columns.get(columnIndex).getColumnDisplayTextFromRowData((RowData)element);
		}
		
	}
	
	protected class EasyColumnSetCellModifier implements ICellModifier {
	
		final Map<String,EasyTableColumn<RowData>> columns;

		public EasyColumnSetCellModifier(Map<String,EasyTableColumn<RowData>> columns) {
			this.columns = columns;
		}

		@Override
		public boolean canModify(Object element, String property) {
			// On a marker row only the owning column's cell is editable; every other cell is
			// locked.
			EasyTableColumn<RowData> specialColumn = specialRowHandlers.get(element);
			if (specialColumn!=null) {
				if (specialColumn==columns.get(property)) return true;
				return false;
			}
			
			return columns.get(property).isModifiable();
		}

		@Override
		public Object getValue(Object element, String property) {
			EasyTableColumn<RowData> specialColumn = specialRowHandlers.get(element);
			if (specialColumn!=null) {
				// Marker rows hand the marker itself to the cell editor, letting the editor tell
				// it apart from data rows.
				return element;
			}
			return columns.get(property).getColumnModifierInput((RowData)element);
		}

		@Override
		public void modify(Object rowData, String property, Object newValue) {
			// JFace passes modify the TableItem rather than the row, so the row object is taken
			// from its data first.
			if (rowData instanceof Item) 
				rowData = ((Item)rowData).getData();
			// A false result means the column cannot store the value for this row type, which is
			// reported as an exception.
			boolean couldModify = columns.get(property).setValue((RowData)rowData, newValue);
			if (!couldModify)
				throw new UnsupportedOperationException("EasyColumn '"+property+"' is missing a required special modifier to support "+rowData.getClass());
			else {
				// Skipped while a refresh is running, to avoid starting a nested one.
				if (!isRefreshing) 
					refreshFromData();
			}
		}
	}

	public Table getTable() {
		return table;
	}
	
	List<RowData> data = new ArrayList<RowData>();
	
	/**
	 * Keeps the caller's list itself, not a copy, so clearData, addDataRow and row-moving columns
	 * change that same list.
	 */
	public EasyTableManager<RowData> setData(List<RowData> data) {
		this.data = data;
		return refreshFromData();
	}
	
	public List<RowData> getData() {
		return data;
	}
	
	public EasyTableManager<RowData> clearData() {
		data.clear();
		return refreshFromData();
	}
 	
	public EasyTableManager<RowData> addDataRow(RowData newRow) {
		data.add(newRow);
		return refreshFromData();
	}

	boolean isRefreshing = false;
	/**
	 * A call made while a refresh is in progress returns at once without refreshing; the flag is
	 * cleared in finally so a failing setInput does not leave it set and block later refreshes.
	 */
	public EasyTableManager<RowData> refreshFromData() {
		if (isRefreshing) { new Throwable("skipping duplicate concurrent call to refresh from data ("+this+")"); return this; }
		synchronized (this) {
			if (isRefreshing) { new Throwable("skipping duplicate concurrent call to refresh from data ("+this+")"); return this; }
			isRefreshing = true;
		}
		try {
			// Before createTable there is no viewer, so only the flag is toggled.
			if (tableViewer!=null) {
				// Works on a copy so markers never enter the data list; they follow all data rows,
				// in column order.
				List<RowData> modifiedData = new ArrayList<RowData>(data);
				for (EasyTableColumn<RowData> c: columnDefinitions)
					modifiedData.addAll(c.getSpecialRowMarkers());
				tableViewer.setInput(modifiedData);
			}
			return this;
		} finally {
			synchronized (this) {
				isRefreshing = false;
			}
		}
	}
	
}
