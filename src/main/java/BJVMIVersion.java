/**
 * This program prints the BJVMI Version that is currently in use.
 * It also prints the port no. and various other parameters:
 * the java version, os, os version, os architecture.
 */
public class BJVMIVersion
{
	public static void main(String[] argv) 
	{
		for(int i = 0; i < argv.length; i++) 
		{
			if(argv[i].equals("-h") || argv[i].equals("-help")) 
			{
				System.out.println("Usage:\n\tBJVMIVersion [-h|-help]");
				System.exit(1);
			}
			else
			{
				System.out.println("Unknown option: " + argv[i]);
			}				
		}
		System.out.println("bjvmi.jar version: " + "7.1d.14");
		System.out.println(
			"Port no.         : " + "PA.3229");
		System.out.println(
			"Java version     : " + System.getProperty("java.version"));  
		System.out.println(
			"OS name          : " + System.getProperty("os.name")  );  
		System.out.println(
			"OS arch          : " + System.getProperty("os.arch")  );  
		System.out.println(
			"OS version       : " + System.getProperty("os.version") );  
		System.exit(0);
	}	
}
