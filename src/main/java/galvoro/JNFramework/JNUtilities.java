package galvoro.JNFramework;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Scanner;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * A class of various static utility methods.
 */

public class JNUtilities 
{
  /**
   * A private constructor to make sure this class is not instantiated.
   */
  private JNUtilities() {}    // Make sure this class is not instantiated.

  //------------------------------< Files

  /**
   * Checks to make sure the file name ends in the preferred extension.  If it
   * doesn't the user is given a choice to change it or not.
   * 
   * @param window the parent window
   * @param newFile the suggested file
   * @param exts ArrayList of preferred extensions.  Index 0 contains the
   *   default extension.
   * @param descrip format description
   * @return the correct file or null if the user cancelled
   */
  public static File CheckFileExtension( JFrame window, File newFile, 
                                         ArrayList<String> exts, String descrip )
  {
    // A null or empty extension list means no preference, so the file is returned without asking.
    if ( exts == null )
      return newFile;
    if ( exts.size() == 0 )
      return newFile;

    // Check the extension of the file name
    String fext = getExtension( newFile );
    // getExtension returns the lowercased extension with its leading dot, so entries must include
    // the dot (for example ".txt") to ever match. Entries are lowercased before comparing.
    for ( int i = 0; i < exts.size(); i++ )
      if ( exts.get( i ).toLowerCase().equals( fext ) )
        return newFile;

    // Extension not correct so put up a message
    String ext = exts.get( 0 );
    // Index 0 is the extension offered for adding.
    String msg = "The file '" + newFile.getName() 
               + "' does not end in '" + ext + "' as preferred for "
               + descrip;

    // Bring up a choice dialog
    String[] message =
    {
      msg,
      "Do you want to change the extension?"
    };
    String defaultOption = "Add '" + ext + "'";
    String asIsOption = "Don't Add";
    // An empty fext means the name has no extension, so the second button reads "Don't Add".
    if ( fext.length() > 0 )
      asIsOption = "Use '" + fext +"'";
    String[] options =
    {
     defaultOption, asIsOption, "Cancel"
    };
    // The result is the index of the pressed button in options: 0 add, 1 keep as is, 2 cancel.
    // Closing the dialog returns -1, which also falls through to null.
    int result = JOptionPane.showOptionDialog(
                   window, message,
                   "Change Extension?",
                   JOptionPane.YES_NO_CANCEL_OPTION,
                   JOptionPane.WARNING_MESSAGE,
                   null,                     // Don't use a custom Icon 
                   options,                  // The titles of buttons 
                   defaultOption );          // Default button's title 
    // The extension is appended to the whole name rather than replacing the old one, so "data.csv"
    // with ".txt" becomes "data.csv.txt".
    if ( result == 0 )
    {
      // Change the extension
      return new File( newFile.getParent(), newFile.getName() + ext );
    }
    else if ( result == 1 )
      return newFile;
      
    return null;
  }//CheckFileExtension

  /**
   * Checks to see if a file exists and if it does gives the user the option
   * of overwriting it.
   *
   * @param window the parent window
   * @param newFile the suggested file
   * @return the correct file or null if it should not be replaced
   */
  public static File CheckFileStatus( JFrame window, File newFile )
  {
    // A file that does not exist yet is returned without prompting.
    if ( !newFile.exists() )
      return newFile;
      
    String[] message =
    {  
      "The file '" + newFile.getName() + "' already exists.",
      "Do you want to replace it?"
    };

    int result = JOptionPane.showConfirmDialog(
                   window, message,
                   "Overwrite?",
                   JOptionPane.YES_NO_OPTION,
                   JOptionPane.WARNING_MESSAGE );
                   
    if ( result == JOptionPane.YES_OPTION )
      return newFile;
      
    // Reached on "No" or when the dialog is closed.
    return null;
  }//CheckFileStatus

  /**
   * Returns the extension of the file if it has one.
   * @param f a file
   * @return a string containing the extension or an empty string if none
   */
  public static String getExtension( File f ) 
  {
    String ext = "";
    String s = f.getName();
    // A dot in first or last place yields no extension, so ".profile" and "name." both give "".
    // "A.TXT" gives ".txt".
    int i = s.lastIndexOf('.');

    // Ignore extensions that are at the beginning of the string
    if ( ( i > 0 ) && ( i < s.length() - 1 ) ) 
      ext = s.substring( i ).toLowerCase();
    
    return ext;
  }//getExtension

  //------------------------------< Input

  /**
   * This method returns the real number contained in the string. It throws
   * an exception if it does not find a real number & must be handled by
   * the calling procedure.
   *
   * @param text the textual representation of the number
   * @return the double representation of the string
   * @exception Exception
   */
  public static double readDouble( String text ) throws Exception
  {
    // Only the first token is read, so "3.5 abc" returns 3.5. Blank text throws. Parsing follows
    // the default locale.
    Scanner getDble = new Scanner( text );
    if ( !getDble.hasNextDouble() )
    {
      getDble.close();
      throw new Exception( "The argument '" + text +"' is not a number" );
    }
    double adble = getDble.nextDouble();
    getDble.close();
    return adble;
  }//readDouble

  /**
   * This method returns the integer number contained in the string It throws
   * an exception if it does not find an integer & must be handled by the 
   * calling procedure.
   *
   * @param text the textual representation of the number
   * @return the integer representation of the string
   * @exception Exception
   */
  public static int readInt( String text ) throws Exception
  {
    // Values outside the int range fail hasNextInt and throw like non-numbers.
    Scanner getInt = new Scanner( text );
    if ( !getInt.hasNextInt() )
    {
      getInt.close();
      throw new Exception( "The argument '" + text 
                           +"' is not an integer" );
    }
    int aint = getInt.nextInt();
    getInt.close();
    return aint;
  }//readInt

  //------------------------------< Formatting

  /**
   * Formats a double depending on it's size.
   */
  public static String formatDouble( double d )
  {
    return formatDouble( d, false );
  }
  
  /**
   * Formats a double depending on it's size.
   */
  public static String formatDouble( double d, boolean noFraction )
  {
    // Default-locale format with grouping off, so no thousands separators, but the decimal mark
    // can vary by locale.
    NumberFormat nf = NumberFormat.getInstance();
    nf.setGroupingUsed( false );
    double da = d;
    if ( d < 0 )
      da = -d;
      
    // Above 1e9 the mantissa is scaled by the sign-preserving d, for example 2.5e10 gives dlog 10
    // and "2.5e+10". A minimum of one fraction digit makes 3e10 print "3.0e+10". noFraction has no
    // effect here.
    if ( da > 1e09 )
    {
      int dlog = (int)Math.log10( da );	// exact for powers of ten
      d *= Math.pow( 10., -dlog );
      nf.setMaximumFractionDigits( 5 );
      nf.setMinimumFractionDigits( 1 );
      StringBuffer ddec = new StringBuffer( nf.format( d ) );
      ddec.append( "e+" );
      nf.setMaximumFractionDigits( 0 );
      ddec.append( nf.format( dlog ) );
      return (new String( ddec ));
    }
    
    // Fraction digits shrink as magnitude grows. noFraction only changes the 1 to 1e6 bands and
    // the band below 0.01.
    if ( da > 1e06 )
      nf.setMaximumFractionDigits( 0 );
    else if ( da > 1000 )
    {
      nf.setMaximumFractionDigits( 2 );
      if ( noFraction )
        nf.setMaximumFractionDigits( 0 );
    }
    else if ( da > 1 )
    {
      nf.setMaximumFractionDigits( 4 );
      if ( noFraction )
        nf.setMaximumFractionDigits( 0 );
    }
    else if ( da > 0.01 )
      nf.setMaximumFractionDigits( 6 );
    else if ( da != 0 )
    {
      if ( noFraction )
        return "0";
        
      // The floor keeps the mantissa at 1 or more. For 0.005: log10 is about -2.3, whose floor
      // is -3, giving "5e-3"; log10 is exact for powers of ten, so 1e-5 gives "1e-5".
      int dlog = (int)Math.floor( Math.log10( da ) );
      d *= Math.pow( 10., -dlog );
      nf.setMaximumFractionDigits( 5 );
      nf.setMinimumFractionDigits( 0 );
      StringBuffer ddec = new StringBuffer( nf.format( d ) );
      ddec.append( "e" );
      nf.setMaximumFractionDigits( 0 );
      ddec.append( nf.format( dlog ) );
      return (new String( ddec ));
    }
    else
      nf.setMaximumFractionDigits( 0 );
    return nf.format( d );
  }//formatDouble
  
}//JNUtilities
