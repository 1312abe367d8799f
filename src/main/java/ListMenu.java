/**
 * 列表菜单 (ListMenu)
 *
 * <p>一张 rows x columns 的 int 表（未设置的格子为 -1）和一个光标。</p>
 */
public final class ListMenu {
    private int[][] values;
    private int row;
    private int column;

    /** 设定行数和列数，清空表格，光标回到 0 */
    public final void setItemCount(int rows, int columns) {
        values = new int[rows][columns];
        for (int i = 0; i < rows; ++i) {
            for (int j = 0; j < columns; ++j) {
                values[i][j] = -1;
            }
        }
        reset();
    }

    /** 第 0 列填入行号 */
    public final void init() {
        for (int i = 0; i < values.length; ++i) {
            values[i][0] = i;
        }
    }

    /** 把 value 放入第一个空行，表中已有则不再加入 */
    public final void addValue(int value) {
        for (int i = 0; i < values.length; ++i) {
            if (values[i][0] == value) {
                return;
            }
            if (values[i][0] == -1) {
                values[i][0] = value;
                return;
            }
        }
    }

    public final void setValue(int row, int column, int value) {
        values[row][column] = value;
    }

    /** 超出表格的行返回 -1 */
    public final int getValue(int row, int column) {
        if (row < 0 || row >= values.length) {
            return -1;
        }
        return values[row][column];
    }

    /** 已填入的行数 */
    public final int getCount() {
        int count = 0;
        while (count < values.length && values[count][0] != -1) {
            ++count;
        }
        return count;
    }

    /**
     * layout 2 is a vertical list moved with up/down only; any other layout is a grid that left
     * and right move across too. With wrap 1 the cursor goes round from the last row to the first.
     * Returns -1 on confirm, -2 on back, and 0 otherwise.
     */
    public final int pollKeys(int layout, int wrap) {
        int rows = values.length;
        int columns = values[0].length;
        if (InputHandler.wasPressed(20608)) {
            InputHandler.consume();
            return -1;
        }
        if (InputHandler.wasPressed(40960)) {
            InputHandler.consume();
            return -2;
        }
        if (InputHandler.wasPressed(1)) {
            InputHandler.consume();
            row = row > 0 ? row - 1 : (wrap == 1 ? rows - 1 : 0);
        } else if (InputHandler.wasPressed(2)) {
            InputHandler.consume();
            row = row < rows - 1 ? row + 1 : (wrap == 1 ? 0 : rows - 1);
        } else if (layout != 2 && InputHandler.wasPressed(4)) {
            InputHandler.consume();
            column = column > 0 ? column - 1 : (wrap == 1 ? columns - 1 : 0);
        } else if (layout != 2 && InputHandler.wasPressed(8)) {
            InputHandler.consume();
            column = column < columns - 1 ? column + 1 : (wrap == 1 ? 0 : columns - 1);
        }
        return 0;
    }

    public final int getIndex() {
        return row;
    }

    public final int getCellIndex() {
        return row * values[0].length + column;
    }

    public final void setCursorAt(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public final void reset() {
        setCursorAt(0, 0);
    }
}
