package com.fenrenix.dtp.studio;

/**
 * Simple <code>IRecordSourceLineFormatter</code> implementation. This implementation ignores the TextTypeEnum that is
 * passed to append(.....)
 */
public class SimpleRecordSourceLineFormatter implements IRecordSourceLineFormatter
{
    /** member variable which collects up the lines implemented by StringBuilder. */
    private StringBuilder stringBuilder;

    /**
     * Construct an instance.
     * 
     * @param stringBuilder The string buffer that this formatter will add to.
     */
    public SimpleRecordSourceLineFormatter(StringBuilder stringBuilder)
    {
        // The builder is kept, not copied, so text appended here is visible to whoever passed it
        // in, and vice versa.
        this.stringBuilder = stringBuilder;
    }

    /**
     * Construct an instance with a String buffer created.
     * 
     */
    public SimpleRecordSourceLineFormatter()
    {
        this(new StringBuilder());
    }

    /**
     * Append a substring of a line with a style, this implementation ignores the style.
     * 
     * @param substring The substring to append.
     * @param style The style of the substring.
     */
    @Override
    public void append(String substring, TextTypeEnum style)
    {
        // style is ignored; only the plain text is kept.
        stringBuilder.append(substring);
    }

    /**
     * Get the complete written line
     * 
     * @return The complete string that of the attached String builder.
     */
    @Override
    public String toString()
    {
        // Returns everything in the builder, including text it held before this formatter was
        // created.
        return stringBuilder.toString();
    }
}
