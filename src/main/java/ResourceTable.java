import java.io.DataInputStream;
import java.util.Vector;

/**
 * Reads "#key:value" entries into parallel vectors. Keys are trimmed and lower-cased. Values are
 * trimmed with newlines dropped, so "#Title: Lost\nCity#" stores "title" with the value
 * "LostCity". Text before the first '#' is skipped.
 */
public final class ResourceTable 
{
	public Vector keys = new Vector();
	public Vector values = new Vector();

	public ResourceTable( String fName ) 
	{
		DataInputStream is = null;
		int b = 0;
		String strKey = "";
		String strValue = "";
		
		try 
		{
			is = new DataInputStream(this.getClass().getResourceAsStream(fName));
			
			b = is.read();
			while (b != -1) // keep reading till the file ends
			{
				strKey = "";
				strValue = "";

				// skip everything up to the next '#'
				for (; b != -1 && b != '#'; b=is.read() ) 
				{ }

				// key runs until ':', a newline or the next '#'
				while( (b=is.read())!=-1 && b!=':' && b!='\n'&&b!='#')
					strKey+=(char)b;
				
				if(strKey.trim().length() > 0 ) 
				{
					// value runs until the next '#', newlines are dropped
					for (b=is.read(); b!=-1 && b != '#';b=is.read())
					{	
						if(b != '\n') 
							strValue+=(char)b;
					}
					keys.addElement(strKey.toLowerCase().trim());
					values.addElement(strValue.trim());
				}
			}			
		} 
		catch(Exception e){}
		finally
		{
			try{is.close();}catch(Exception e){}
		}
	}

	/**
	 * Case-insensitive. With a duplicate key the first entry wins. A missing key makes
	 * elementAt(-1) throw, which returns null.
	 */
	public final String lookup( String key ) 
	{
		try 
		{
			return (String)values.elementAt(keys.indexOf(key.toLowerCase()));
		} 
		catch(Exception e) 
		{ 
			return null; 
		}
	} 
}
