/*
 * Supplies a narrow non-data column that edits the row list itself: the table gets one extra
 * marker row that adds a new row when its cell is clicked, and clicking this column on an ordinary
 * row offers moving it up or down, inserting before it, or deleting it. Clicks arrive through a
 * NotificationCellEditor whose listener changes the manager's data list in place and then calls
 * refreshFromData. A rollover listener registered when the column widget is attached swaps icons
 * on the hovered row. Icons are loaded once per path and cached in a static map shared by all
 * instances.
 */
package org.belletra.javautils.swtui;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.belletra.java.util.General;

public class MoveableRowsTableColumn<RowData> extends EasyTableColumn<RowData> {

	// with a permanent "add row" in last row; clicking a row's cell in this column
	// shows a menu to move up, down, insert or delete
	
	private RowData addRowMarker;
	private Callable<RowData> rowFactory;
	
	static public String ADD_ICON_PATH = "/table_add.png";
	static public String DELETE_ICON_PATH = "/table_delete.png";
	static public String ADD_ICON_OVER_PATH = "/table_add_over.png";
	static public String DELETE_ICON_OVER_PATH = "/table_delete_over.png";
	
	/**
	 * Keyed by resource path and shared by all instances, so each icon is created once.
	 */
	static Map<String,Image> IMAGE_REGISTRY = new HashMap<String,Image>();
	
	Image loadSharedImage(String path) {
		Image img = IMAGE_REGISTRY.get(path);
		if (img!=null) return img;
		// The paths begin with a slash, so they are resolved from the classpath root rather than
		// this class's package.
		img = new Image(Display.getDefault(), getClass().getResourceAsStream(path));
		if (img!=null)
			IMAGE_REGISTRY.put(path, img);
		return img;
	}

	/**
	 * Header is empty, width 22 pixels, and the property id is a fixed prefix plus
	 * General.makeRandomId(4).
	 */
	public MoveableRowsTableColumn(RowData addRowMarker, Callable<RowData> rowFactory) {
		super("", 22, 
					"_nondata_moveable_"+General.makeRandomId(4));
		this.addRowMarker = addRowMarker;
		this.rowFactory = rowFactory;
	}

	/**
	 * Not a data column, so createTable gives it data index -1.
	 */
	public boolean isDataColumn() { return false; }
	
	public String getColumnDisplayTextFromRowData(RowData element) {
		// The text fallback "+" or "-" is used only when no icon is available; with an icon the
		// text stays empty.
		if (element==addRowMarker) {
			return loadSharedImage(ADD_ICON_PATH) == null ? "+" : "";
		}
		return loadSharedImage(DELETE_ICON_PATH) == null ? "-" : "";
	}

	public Image getColumnImageFromRowData(RowData rowData) {
		Image img = null;
		if (rowData==addRowMarker) {
			img = loadSharedImage(ADD_ICON_PATH);
		} else if (currentActiveTableItem!=null && rowData==currentActiveTableItem.getData()) {
			img = loadSharedImage(DELETE_ICON_PATH);
		}
		return img;
	}

	/**
	 * Passes the row itself to the cell editor, which hands it back to the click listener below.
	 */
	public Object getColumnModifierInput(RowData element) {
		return element;
	}

	@Override
	public CellEditor createCellEditor(final Table table) {
		return new NotificationCellEditor(table).addListener(new NotificationCellEditor.CellListener() {
			@Override
			public void onSelected(Object value) {
				if (value==addRowMarker) {
					addRow();
				} else {
					// indexOf uses equals, so with equal rows the first match is acted on; the
					// index is fixed when the menu is built.
					final int rowIndex = getEasyTableManager().getData().indexOf(value);
					if (rowIndex==-1) {
						System.err.println("no row "+value+" to edit");
						return;
					}
					Menu menu = new Menu(table);
					// Down needs a row below and Up a row above: with three rows, row 0 gets only
					// Down and row 2 only Up.
					if (rowIndex+1<getEasyTableManager().getData().size() && canMoveUpDown()) {
						MenuItem down = new MenuItem(menu, SWT.NONE);
						down.setText("&Down");
						down.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								moveDown(rowIndex);
							}
						});
					}
					if (rowIndex>0 && canMoveUpDown())  {
						MenuItem up = new MenuItem(menu, SWT.NONE);
						up.setText("&Up");
						up.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								moveUp(rowIndex);
							}
						});
					}
					if (getCanInsert()) {
						MenuItem insert = new MenuItem(menu, SWT.NONE);
						insert.setText("&Insert");
						insert.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								insertRow(rowIndex);
							}
						});
					}
					if (getCanDelete()) {
						MenuItem delete = new MenuItem(menu, SWT.NONE);
						delete.setText("&Delete");
						delete.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								deleteRow(rowIndex);
							}
						});
					}
					// The popup opens only when there are two or more choices; a single one is run at
					// once.
					if (menu.getItems().length==0) {
					} else if (menu.getItems().length==1) {
						// Fires the lone item's selection listeners directly, so with moving and
						// inserting turned off a click deletes the row at once.
						menu.getItem(0).notifyListeners(SWT.Selection, new Event());
					} else {
						menu.setVisible(true);
					}
				}
			}
		});
	}

	protected boolean canMoveUpDown = true;
	public void setCanMoveUpDown(boolean canMoveUpDown) {
		this.canMoveUpDown = canMoveUpDown;
	}
	public boolean canMoveUpDown() { return canMoveUpDown; }
	
	protected boolean canDelete = true;
	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}
	public boolean getCanDelete() { return canDelete; }
	
	protected boolean canInsert = true;
	public void setCanInsert(boolean canInsert) {
		this.canInsert = canInsert;
	}
	public boolean getCanInsert() { return canInsert; }
	
	/**
	 * Returns true so the manager's cell modifier accepts the edit and refreshes instead of
	 * throwing.
	 */
	@Override
	public boolean setValue(RowData rowData, Object newValue) {
		return true;
	}

	/**
	 * If the factory throws, nothing is added but the table is still refreshed.
	 */
	public void addRow() {
		try {
			getEasyTableManager().getData().add(rowFactory.call());
		} catch (Exception e) {
			System.err.println("Unable to add row: "+e);
			e.printStackTrace();
		} 
		getEasyTableManager().refreshFromData();
		
	}

	/**
	 * The new row takes index idx, pushing the clicked row down by one.
	 */
	public void insertRow(int idx) {
		try {
			getEasyTableManager().getData().add(idx, rowFactory.call());
		} catch (Exception e) {
			System.err.println("Unable to add row: "+e);
			e.printStackTrace();
		} 
		getEasyTableManager().refreshFromData();
	}

	public void deleteRow(int rowIndex) {
		getEasyTableManager().getData().remove(rowIndex);
		getEasyTableManager().refreshFromData();
	}
	
	/**
	 * Removing first shifts later rows, then re-adding one slot earlier: for A, B, C, moveUp(2)
	 * gives A, B and then A, C, B.
	 */
	public void moveUp(int rowIndex) {
		getEasyTableManager().getData().add(rowIndex-1,
			getEasyTableManager().getData().remove(rowIndex));
		getEasyTableManager().refreshFromData();
	}

	/**
	 * For A, B, C, moveDown(0) removes A to give B, C, then re-adds it at index 1 to give B, A, C.
	 */
	public void moveDown(int rowIndex) {
		getEasyTableManager().getData().add(rowIndex+1,
				getEasyTableManager().getData().remove(rowIndex));
		getEasyTableManager().refreshFromData();
	}

	@Override
	public List<RowData> getSpecialRowMarkers() {
		return Collections.singletonList(addRowMarker);
	}
	
	public ITableLabelProvider getSpecialRowLabelProvider() {
		return labelProviderForAddRow;
	}
	
	AddRowLabelProvider labelProviderForAddRow = new AddRowLabelProvider();
	/**
	 * Draws the marker row: the add icon, or "+" when there is none, only in this column's cell,
	 * and blanks in every other cell.
	 */
	public class AddRowLabelProvider extends LabelProvider implements ITableLabelProvider {
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			if (MoveableRowsTableColumn.this.getIndex()==columnIndex)
				return loadSharedImage(ADD_ICON_PATH);
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (MoveableRowsTableColumn.this.getIndex()==columnIndex) {
				return loadSharedImage(ADD_ICON_PATH) == null ? "+" : "";
			}
			return "";
		}
	}

	/**
	 * Row under the pointer in this column, set and cleared by the rollover listener.
	 */
	protected TableItem currentActiveTableItem = null;
	
	@Override
	public void setAssociatedWidget(final TableColumn tableColumn) {
		super.setAssociatedWidget(tableColumn);
		tableColumn.setResizable(false);
		tableColumn.setAlignment(SWT.CENTER);
		
		getEasyTableManager().addRolloverListener(new EasyTableManager.TableItemRolloverListener() {
			
			public void onEnterTable() {}
			public void onExitTable() {}
			
			@Override
			public void onEnter(TableItem ti, String col) {
				if (getPropertyId().equals(col) && ti!=null) {
					currentActiveTableItem = ti;
					Image img;
					if (ti.getData()==addRowMarker) {
						img = loadSharedImage(ADD_ICON_OVER_PATH);
					} else {
						img = loadSharedImage(DELETE_ICON_PATH);
					}
					// setImage(0, ...) targets the item's first cell, which is this column's cell
					// only when it was added first.
					ti.setImage(0, img);
				}
			}
			
			@Override
			public void onExit(TableItem ti, String col) {
				if (getPropertyId().equals(col) && ti!=null) {
					currentActiveTableItem = null;
					if (ti.getData()==addRowMarker) {
						ti.setImage(0, loadSharedImage(ADD_ICON_PATH));
					} else {
						// Ordinary rows lose their icon when the pointer leaves; the marker row
						// returns to the plain add icon.
						ti.setImage(0, null);
					}
				}
			}
		});
	}
	
}
