package us.oh.state.common.utility;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Renders a PDF document page by page.
 *
 */
public class PdfPage  {
    /**
     * Resource names of the five Type1 fonts created in start(); setFont should be given one of
     * these, since only they appear in each page's font dictionary.
     */
    public static String	NORMAL = "F0", BOLD = "F1", FIXED = "F2", FIXED_BOLD = "F3", ALTERNATE = "F4";
    /**
     * Converts every inch argument to PDF points; e.g. 1.5 in becomes 108.
     */
    public static double POINTS_PER_INCH = 72D;

    /**
     * Objects are written to out as soon as they are created. Page, page tree, catalog and
     * cross-reference table follow only in close(). Lines and fills queue in graphics and text in
     * contents, and pageBreak writes both for each page.
     */
    private OutputStream out = null;
    private Vector contents = null;
    private Vector graphics = null;
    private Vector objects = null;
    private Vector pages = null;
    private Hashtable resources = null;
    /**
     * Bytes written so far. The xref offsets and stream lengths are taken from it, so every byte
     * must go through produce().
     */
    private long fileOffset = 0;

    public PdfPage(OutputStream outStream) throws IOException {
        out = outStream;
        start();
    }

    public PdfPage(OutputStream outStream, int width, int height) throws IOException {
        out = outStream;
        // Width and height are in points and are set before start(), because start's pageBreak
        // places text at topMargin, which setPageHeight moves.
        setPageWidth(width);
        setPageHeight(height);
        start();
    }

    private StringBuffer fonts = null;

    /**
     * The fonts must be the first objects created: the fonts dictionary below refers to them as
     * objects 1 to 5. The closing pageBreak only queues the first text position, font and lead,
     * because nothing has been drawn yet.
     */
    private void start() {
        produce("%PDF-1.0\n");
        objects = new Vector();
        pages = new Vector();
        contents = new Vector();
        graphics = new Vector();
        resources = new Hashtable();
        font(NORMAL, "Times-Roman");
        font(BOLD, "Times-Bold");
        font(FIXED, "Courier");
        font(FIXED_BOLD, "Courier-Bold");
        font(ALTERNATE, "Helvetica");
        fonts = new StringBuffer();
        fonts.append(name(NORMAL));
        fonts.append(ref(1));
        fonts.append(name(BOLD));
        fonts.append(ref(2));
        fonts.append(name(FIXED));
        fonts.append(ref(3));
        fonts.append(name(FIXED_BOLD));
        fonts.append(ref(4));
        fonts.append(name(ALTERNATE));
        fonts.append(ref(5));
        pageBreak();
    }

    // Info options
    private String infoTitle = null;
    private String infoSubject = null;
    private String infoKeywords = null;
    private String infoAuthor = null;
    private String infoProducer = null;
    private String infoProgram = null;
    private boolean isInfo = false;

    /**
     * Sets the info fields in the PDF document.
     *
     * @param title     the document title
     * @param subject   the document subject
     * @param keywords  the document keywords
     * @param author    the document author
     * @param producer  the document producer
     * @param program   the program the generated the document
     */
    public void info(String title, String subject, String keywords, String author, String producer, String program) {
        // Null fields are skipped. If all six are null, no Info object is written and the trailer
        // gets no /Info.
        isInfo = true;
        infoTitle = title;
        infoSubject = subject;
        infoKeywords = keywords;
        infoAuthor = author;
        infoProducer = producer;
        infoProgram = program;
    }

    // Produces the document info object
    private int produceInfo() {
        StringBuffer sb = new StringBuffer();
        if (infoTitle != null) sb.append(name("Title")+str(infoTitle));
        if (infoSubject != null) sb.append(name("Subject")+str(infoSubject));
        if (infoKeywords != null) sb.append(name("Keywords")+str(infoKeywords));
        if (infoAuthor != null) sb.append(name("Author")+str(infoAuthor));
        if (infoProducer != null) sb.append(name("Producer")+str(infoProducer));
        if (infoProgram != null) sb.append(name("Creator")+str(infoProgram));
        // Returns -1 with nothing written, which close() treats as no info.
        if (sb.length() == 0) return -1;
        int info = newObject();
        produce(dictionary("Info", sb.toString()));
        return info;
    }

    /**
     * fileOffset counts bytes rather than characters, so offsets stay right for multi-byte
     * characters in the platform charset.
     */
    private long produce(String s) {
        return produce(s.getBytes());
    }

    /**
     * An IOException is passed on unchecked, so a failed write is not taken for a finished PDF.
     */
    private long produce(byte[] b) {
        try {
            out.write(b);
            out.flush();
            return fileOffset += b.length;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Stores the current text position
    private int xPos = 0;
    private int yPos = 0;

    /**
     * Moves the current text position to the (x, y) coordinates given (in points)
     *
     * @param x     the new x position in points
     * @param y     the new y position in points
     */
    public void setTextPosition(int x, int y) {
        // This overload takes points and the double one takes inches, so setTextPosition(72, 72)
        // and setTextPosition(1.0, 1.0) reach the same spot. The identity Tm first drops any
        // rotation left by printTextRotated.
        xPos = x;
        yPos = y;
        contents.addElement("1 0 0 1 0 0 Tm "+xPos+" "+yPos+" Td");
    }

    /**
     * Moves the current text position to the (x, y) coordinates given (in inches)
     *
     * @param x     the new x position in inches
     * @param y     the new y position in inches
     */
    public void setTextPosition(double x, double y) {
    // Inches are truncated to whole points; e.g. 0.5 in gives 36 and 0.01 in gives 0.
    xPos = (int) (x * POINTS_PER_INCH);
        yPos = (int) (y * POINTS_PER_INCH);
        contents.addElement("1 0 0 1 0 0 Tm "+xPos+" "+yPos+" Td");
    }

    /**
     * Moves the current text position the given offsets (in inches)
     *
     * @param x     the amount to move horizontal (in inches)
     * @param y     the amount to move vertical (in inches)
     */
    public void moveTextPosition(double x, double y) {
    int ix = (int) (x * POINTS_PER_INCH);
        int iy = (int) (y * POINTS_PER_INCH);
        // Td is relative to the start of the current line, so successive moves add up, as xPos and
        // yPos do.
        contents.addElement(ix+" "+iy+" Td");

    xPos += ix;
    yPos += iy;
    }

    /**
     * Prints the given string at an offset from the current text position.
     *
     * @param x     the x offset to move before printing the string (in inches)
     * @param y     the y offset to move before printing the string (in inches)
     * @param s     the string to print
     */
    public void printTextOffset(double x, double y, String s) {
    int ix = (int) (x * POINTS_PER_INCH);
        int iy = (int) (y * POINTS_PER_INCH);
        // Moves, prints, then moves back by the same amount, so the line start and xPos/yPos are
        // unchanged. s is written unescaped inside the parentheses.
        contents.addElement(ix+" "+iy+" Td ("+s+")Tj "+(-ix)+" "+(-iy)+" Td");
    }

    private DecimalFormat matrixFormat = null;

    /**
     * Prints the given string at the given position, allowing the
     * text to be rotated at the same time.
     *
     * @param x     the x coordinate of the text (in inches)
     * @param y     the y coordinate of the text (in inches)
     * @param deg   the rotation of the text in degrees
     * @param s     the string to print
     */
    public void printTextRotated(double x, double y, double deg, String s) {
    int px = (int) (x * POINTS_PER_INCH);
        int py = (int) (y * POINTS_PER_INCH);
        double rad = (deg * Math.PI) / 180d;

        // PDF default matrix
        //	1	0
        //	0	1

        double a = Math.cos(rad);
        // c and d are the cosine and sine of the angle plus 90 degrees, which is -sin and cos. For
        // 90 degrees the matrix is 0 1 -1 0.
        double b = Math.sin(rad);
        rad += Math.PI / 2d;
        double c = Math.cos(rad);
        double d = Math.sin(rad);

        if (matrixFormat == null)
            matrixFormat = new DecimalFormat("#.###");

        // Tm sets the position absolutely and keeps the rotation for later text until
        // setTextPosition resets it. xPos and yPos are not updated.
        contents.addElement(matrixFormat.format(a)+" "+matrixFormat.format(b)+" "+matrixFormat.format(c)+" "+matrixFormat.format(d)+" "+px+" "+py+" Tm ("+s+")Tj");
    }

    private int lead = 12;
    /**
     * Set the lead, the value to move the text position vertical when a line feed is
     * performed.
     *
     * @param newLead   the new lead
     */
    public void setLead(int newLead) {
        lead = newLead;
        // TL is the distance T* moves down in println.
        contents.addElement(lead+" TL");
    }

    /**
     * Returns the current lead
     *
     * @return the current lead
     */
    public int getLead()
    {
        return lead;
    }

    // Stores the default page size
    private int pageWidth = 612;
    public void setPageWidth(int value) {
        pageWidth = value;
    }
    private int pageHeight = 792;
    public void setPageHeight(int value) {
        pageHeight = value;
        // Always puts topMargin 30 points below the top, e.g. 792 gives 762. Call setTopMargin
        // afterwards to override it.
        setTopMargin(value - 30);
    }

    private int leftMargin = 20;
    public void setLeftMargin(int value) {
        leftMargin = value;
    }
    public int getLeftMargin() {
        return leftMargin;
    }

    private int topMargin = 762;
    public void setTopMargin(int value) {
        topMargin = value;
    }
    public int getTopMargin() {
        return topMargin;
    }

    /**
     * Colors are packed as 0xRRGGBB and higher bits are ignored; e.g. 0x336699 gives red 0x33 =
     * 51, which is 0.2.
     */
    public static double getRed(int color) {
        double red = (color & 0x00ff0000) >> 16;
        return red / 255d;
    }

    public static double getGreen(int color) {
        double green = (color & 0x0000ff00) >> 8;
        return green / 255d;
    }

    public static double getBlue(int color) {
        double blue = (color & 0x000000ff);
        return blue / 255d;
    }

    public void setLineColor(double red, double green, double blue) {
        // Strokes any pending path first so it keeps the old color, since RG applies only to paths
        // stroked after it.
        if (needStroke) {
            graphics.addElement("S");
            needStroke = false;
        }
        graphics.addElement(red+" "+green+" "+blue+" RG");
    }

    public void setLineColor(int color) {
        setLineColor(getRed(color), getGreen(color), getBlue(color));
    }

    public void setFillColor(double red, double green, double blue) {
        graphics.addElement(red+" "+green+" "+blue+" rg");
    }

    public void setFillColor(int color) {
        setFillColor(getRed(color), getGreen(color), getBlue(color));
    }

    public void setTextColor(double red, double green, double blue) {
        // Goes to contents, not graphics, because text is written later inside BT/ET and is filled
        // with the nonstroking color.
        contents.addElement(red+" "+green+" "+blue+" rg");
    }

    public void setTextColor(int color) {
        setTextColor(getRed(color), getGreen(color), getBlue(color));
    }

    // Sets the line width (0.25 pixel, 1, 3, etc.)
    public void setLineWidth(double value) {
        graphics.addElement(value+" w");
    }

    private double grayValue(double density) {
        // Density is inverted into a gray level and clamped: 1.0 (black) gives 0, 0.25 gives 0.75,
        // and values outside 0..1 are pinned.
        density = 1.0 - density;
        if (density < 0.0) density = 0.0;
        else if (density > 1.0) density = 1.0;
        return density;
    }

    public void setLineDensity(double value) {
        graphics.addElement(grayValue(value)+" G");
    }
    
    public void setFillDensity(double value) {
        graphics.addElement(grayValue(value)+" g");
    }

    /**
     * Sets the text density as a value between 0.0 (white) and 1.0 (black)
     *
     * @param value     the text density
     */
    public void setTextDensity(double value)
    {
        contents.addElement(grayValue(value)+" g");
    }

    
    private DecimalFormat geoDecimal = null;

    /**
     * Changes the number of digits after the decimal point that will be printed for
     * geometric points. Default is 1.
     *
     * @param num   the number of digits after the decimal point of be printed
     */
    public void setGeoDecimal(int num) {
        StringBuffer fmt = new StringBuffer("#.");
        for (int n = 0; n < num; ++n)
            fmt.append("#");
        // The trailing space becomes part of every formatted number and is what separates the
        // coordinates and the operator in moveTo, drawTo, curveTo and rect. With one digit, 1.5 in
        // gives 108 followed by a space, and 0.7 in gives 50.4 followed by a space.
        fmt.append(" ");
        
        geoDecimal = new DecimalFormat(fmt.toString());
    }

    // Rounds a double to a fixed number of decimal points
    private String round(double v) {
        if (geoDecimal == null) {
            setGeoDecimal(1);
        }
        return geoDecimal.format(v);
    }

    /**
     * Set by drawTo and curveTo. moveTo, rect, setLineColor and popGraphicState emit S first so
     * the open path is stroked before the path or state changes.
     */
    private boolean needStroke = true;

    /**
    * Moves the draw position to the (x, y) coordinates given (in inches).
    *
    * @param x   the new x position (in inches)
    * @param y   the new y position (in inches)
    */
    public void moveTo(double x, double y) {
        if (needStroke) {
            graphics.addElement("S");
            needStroke = false;
        }
        // E.g. moveTo(1, 1.5) emits 72 108 m.
        graphics.addElement(round(x * POINTS_PER_INCH) + round(y * POINTS_PER_INCH) + "m");
    }

    /**
    * Draws a line from the current draw position to to coordinate given (in inches).
    *
    * @param x   the new x position (in inches)
    * @param y   the new y position (in inches)
    */
    public void drawTo(double x, double y) {
        graphics.addElement(round(x * POINTS_PER_INCH) + round(y * POINTS_PER_INCH) + "l");
        needStroke = true;
    }

    /**
     * Fill and draw a polygon.
     */
    public void fillPoly()
    {
        // b* closes the path, fills it by the even-odd rule and strokes it.
        graphics.addElement("b*");
    }

    /**
     * Draws a bezier curve from the current draw position to to coordinate given (in inches).
     *
     * @param cx1   the x position of control point 1
     * @param cy1   the y position of control point 1
     * @param cx2   the x position of control point 2
     * @param cy2   the y position of control point 2
     * @param x     the new x position (in inches)
     * @param y     the new y position (in inches)
     */
    public void curveTo(double cx1, double cy1, double cx2, double cy2, double x, double y) {
        graphics.addElement(round(cx1 * POINTS_PER_INCH) + round(cy1 * POINTS_PER_INCH) +
                            round(cx2 * POINTS_PER_INCH) + round(cy2 * POINTS_PER_INCH) +
                            round(x * POINTS_PER_INCH) + round(y * POINTS_PER_INCH) + "c");
        needStroke = true;
    }

    /**
    * Draws a rectangle (in inches).
    *
    * @param x1   the x position of the upper left corner
    * @param y1   the y position of the upper left corner
    * @param x2   the x position of the lower right corner
    * @param y2   the y position of the lower right corner
    */
    public void drawRect(double x1, double y1, double x2, double y2) {
        rect(x1, y1, x2, y2, " re S");
    }

    /**
    * Fill a rectangle (in inches).
    *
    * @param x1   the x position of the upper left corner
    * @param y1   the y position of the upper left corner
    * @param x2   the x position of the lower right corner
    * @param y2   the y position of the lower right corner
    */
    public void fillRect(double x1, double y1, double x2, double y2) {
        // B fills and strokes the rectangle.
        rect(x1, y1, x2, y2, " re B S");
    }

    /**
    * Uses the given rectangle for clipping (in inches).
    *
    * @param x1   the x position of the upper left corner
    * @param y1   the y position of the upper left corner
    * @param x2   the x position of the lower right corner
    * @param y2   the y position of the lower right corner
    */
    public void clipRect(double x1, double y1, double x2, double y2) {
        // W marks the rectangle as the clip path, which takes effect after the following n ends
        // the path without painting it. Wrap the call in push/popGraphicState to undo the clip.
        rect(x1, y1, x2, y2, " re W n");
    }

    // Does the work to draw/fill/clip a rectangle.
    private void rect(double x1, double y1, double x2, double y2, String commands) {
        if (needStroke) {
            graphics.addElement("S");
            needStroke = false;
        }
        // Converts the corners to x y width height; e.g. corners (1, 1) and (3, 2) give 72 72 144
        // 72. Width or height is negative if the second corner is left of or below the first.
        double ix1 = x1 * POINTS_PER_INCH;
        double iy1 = y1 * POINTS_PER_INCH;
        double ix2= (x2 - x1) * POINTS_PER_INCH;
        double iy2 = (y2 - y1) * POINTS_PER_INCH;
        graphics.addElement(round(ix1) + round(iy1) + round(ix2) + round(iy2) + commands);
    }

    /**
     * Pushes the current graphics state. Allow you to save the clipping and rotation state.
     */
    public void pushGraphicState()
    {
        graphics.addElement("q");
    }

    /**
     * Pops the current graphics state. Allow you to restore the clipping and rotation state
     * to what it was before a {@link #pushGraphicState} call.
     */
    public void popGraphicState()
    {
        // Strokes the open path before Q, otherwise the path would be painted with the restored
        // color and width.
        if (needStroke) {
            graphics.addElement("S");
            needStroke = false;
        }
        graphics.addElement("Q");
    }

    public void placeResource(String name, double px, double py, double width, double height) {
        double x = px * POINTS_PER_INCH;
        double y = py * POINTS_PER_INCH;
        double w = width * POINTS_PER_INCH;
        double h = height * POINTS_PER_INCH;

        // name must match an addResource name. cm maps the unit square to w by h points at (x, y),
        // and q/Q keeps that matrix from affecting later drawing.
        graphics.addElement("q "+w+" 0 0 "+h+" "+x+" "+y+" cm /"+name+" Do Q");
    }

    /**
     * Prints the given string and moves to the next line (like Java's System.out.println).
     *
     * @param content   The string to print
     */
    public void println(String content) {
        // T* moves down by the lead from setLead, and yPos is kept in step. content is written
        // unescaped.
        contents.addElement("("+content+")Tj T*");
        yPos -= lead;
    }

    /**
     * Prints the given string (like Java's System.out.print).
     *
     * @param content   The string to print
     */
    public void print(String content) {
        contents.addElement("("+content+")Tj");
    }

    private String font = PdfPage.NORMAL;
    private int size = 12;

    /**
     * Changes the current font and font size.
     *
     * @param fontID    the new font
     * @param pointSize the new point size
     */
    public void setFont(String fontID, int pointSize) {
        font = fontID;
        size = pointSize;
        contents.addElement(name(font)+" "+size+" Tf");
    }

    private int newObject() {
        // Closes the previous object, if any, then records this object's starting offset for the
        // xref table. IDs are 1-based and follow creation order. The new object stays open until
        // the next call, and close() ends the last one itself.
        if (objects.size() > 0) produce("\nendobj\n");
        
        objects.addElement(new Long(fileOffset));
        int objID = objects.size();
        produce(objID+" 0 obj\n");
        
        return objID;
    }

    private String str(String s) {
        return "("+s+")";
    }

    private String dictionary(String s) {
        return "<<"+s+">>";
    }

    private String dictionary(String type, String s) {
        return dictionary("/Type/"+type+s);
    }

    private String array(String s) {
        return "["+s+"]";
    }

    private String name(String s) {
        return "/"+s;
    }

    private String ref(int id) {
        return " "+id+" 0 R";
    }

    public void addResource(String name, String objectDef) {
        int id = newObject();
        resources.put(name, new Integer(id));
        // objectDef is written raw as the whole body of the object. Every resource is listed under
        // /XObject on every page in close().
        produce(objectDef);
    }

    public void addResource(String name, byte[] objectDef) {
        int id = newObject();
        resources.put(name, new Integer(id));
        produce(objectDef);
    }

    /**
     * Breaks the current page and starts a new one. You MUST call this
     * method when all drawing for a page has been completed.
     */
    public void pageBreak() {

        // True only from start(). Afterwards the text setup queued at the end of this method keeps
        // contents non-empty, so every later call writes a page.
        if (contents.size() == 0 && graphics.size() == 0) {
            setTextPosition(leftMargin, topMargin);
            setFont(font, size);
            setLead(lead);

            return;
        }

        int contentID = newObject();
        pages.addElement(new Integer(contentID));
        // The stream length is not known yet, so /Length points to the next object, which is
        // written right after endstream.
        produce(dictionary(name("Length")+ref(contentID + 1)));
        produce("\nstream\n");
        // The length counts from after the stream keyword's newline up to and including the final
        // ET line.
        long streamStart = fileOffset;

        // Strokes any path still open at the end of the page.
        graphics.addElement("S");
        Enumeration enumG = graphics.elements();
        String s = null;
        
        while (enumG.hasMoreElements()) {
            s = (String) enumG.nextElement();
            produce(s + "\n");
        }
        
        // Graphics come before the text block, so text is painted over lines and fills.
        produce("BT\n");
        
        enumG = contents.elements();
        while (enumG.hasMoreElements()) {
            s = (String) enumG.nextElement();
            produce(s + "\n");
        }
        produce("\nET\n");
        
        long streamLength = fileOffset - streamStart;
        
        produce("endstream");
        newObject();
        produce(""+streamLength);

        contents.removeAllElements();
        graphics.removeAllElements();

        // Each page's content stream starts from the default state, so position, font and lead are
        // queued again for the next page.
        setTextPosition(leftMargin, topMargin);
        setFont(font, size);
        setLead(lead);
    }

    private void font(String name, String font) {
        // name is the resource name pages use (F0..F4), and font is a standard Type1 base font.
        newObject();
        produce(dictionary("Font", name("Name") + name(name)+name("Subtype")+name("Type1")+
        name("Encoding")+name("StandardEncoding")+name("BaseFont")+name(font)));
    }

    /**
     * Must be called when your are done producing the PDF. This produces
     * the bulk of the PDF document.
     *
     * @throws IOException  if an error occurs writing the document data to the stream
     */
    public void close() throws IOException {
        // Always writes one more page from what is queued; see pageBreak.
        pageBreak();
        int infoID = 0;
        if (isInfo) infoID = produceInfo();
        if (infoID < 1) isInfo = false;
        String res = "";
        if (resources.size() > 0) {
            StringBuffer resbuf = new StringBuffer();
            // Hashtable order is unspecified, which does not matter inside a dictionary.
            Enumeration keys = resources.keys();
            String resName = null;
            Integer resDef = null;
            while (keys.hasMoreElements()) {
                resName = (String) keys.nextElement();
                resDef = (Integer) resources.get(resName);
                resbuf.append(name(resName)+ref(resDef.intValue()));
            }
            res = name("XObject")+dictionary(resbuf.toString());
        }

        // The page objects are created next, one per page, then the Pages object, so no other
        // object may be created before that point. E.g. 12 objects and 3 pages give pages 13..15
        // and Pages 16.
        int pageID = objects.size() + 1;
        int pagesID = objects.size() + pages.size() + 1;
        Enumeration enumG = pages.elements();
        while (enumG.hasMoreElements()) {
            newObject();
            produce(dictionary("Page", name("Parent")+ref(pagesID)+"\n"+
                    name("Resources")+dictionary(name("Font")+dictionary(fonts.toString())+res)+"\n"+
                            name("Contents")+ref(((Integer) enumG.nextElement()).intValue())));
        }

        StringBuffer sb = new StringBuffer();
        sb.append(name("Count"));
        sb.append(" "+pages.size());
        sb.append(name("MediaBox"));
        sb.append(array("0 0 "+pageWidth+" "+pageHeight));
        sb.append(name("Resources")+dictionary(name("ProcSet")+
                    array(name("PDF")+name("Text")+name("ImageB"))+"\n")+"\n");
        sb.append(name("Kids")+"[");
        for (int n = pageID; n < pagesID; ++n) {
            sb.append(ref(n)+"\n");
        }
        sb.append("]");
        newObject();
        produce(dictionary("Pages", sb.toString()+"\n"));

        int catalogID = newObject();
        produce(dictionary("Catalog", name("Pages")+ref(pagesID)));
        // The catalog is the last object, so no later newObject closes it.
        produce("\nendobj\n");
        long xref = fileOffset;
        // Adds one entry for the free object 0.
        int objectCount = objects.size() + 1;
        produce("xref\n0 "+objectCount+"\n0000000000 65535 f \n");
        enumG = objects.elements();
        DecimalFormat offset = new DecimalFormat("0000000000");
        // A 10-digit offset, this text and the newline make the 20-byte entry that xref lines
        // require, matching the header line for object 0.
        String gen = " 00000 n ";
        
        while (enumG.hasMoreElements()) {
            produce(offset.format(((Long) enumG.nextElement()).longValue()).getBytes());
            produce(gen + "\n");
        }
        
        produce("trailer\n");
    String s = "";
    if (isInfo) s = "\n" + name("Info") + ref(infoID);
        produce(dictionary(name("Size")+" "+objectCount+"\n"+name("Root")+ref(catalogID)+s)+"\n");
        produce("startxref\n");
        produce(xref + "\n");
        produce("%%EOF");
        // Also closes the caller's stream.
        out.close();
    }

    /**
     * Inserts the contents of a text file into the PDF.
     *
     * @param toCopy    the name of the file to insert into the document
     */
    public void copy(String toCopy) {
        try {
            // Each line goes through println, so it is unescaped and advances by the lead. A read
            // error prints a message and keeps the lines already copied; the file is closed either
            // way.
            try (LineNumberReader fin = new LineNumberReader(new FileReader(toCopy))) {
                String buf = null;
                while ((buf = fin.readLine()) != null) {
                    println(buf);
                }
            }
        } catch (IOException e) {
            System.out.println("Cannot insert file: "+toCopy);
        }
    }

      
    
}
