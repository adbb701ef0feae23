/**
 * Abstract and memberless, so it serves only as a base for subclasses.
 */
public abstract class BaseFont
{
}
