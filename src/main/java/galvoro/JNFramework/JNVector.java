package galvoro.JNFramework;

import java.util.ArrayList;

/**
 * A simple vector of doubles with basic vector operations.
 */


public class JNVector
{
  /**
   * The data of the vector
   */
  public double[] v; // Data

  /**
   * The size of the array
   */
  private int length;
  
  /**
   * Create a vector of a given size
   */
  public JNVector( int s )
  {
    // A negative size throws NegativeArraySizeException from the array allocation. length must
    // stay equal to v.length, because every loop uses length.
    length = s;
    v = new double[length];
    Zero();
  } //JNVector

  /**
   * Create a copy of another vector
   */
  public JNVector( JNVector vinit )
  {
    // The elements are copied, so later changes to vinit do not affect this vector.
    length = vinit.getSize();
    v = new double[length];
    for ( int i = 0; i < length; i++ )
      v[i] = vinit.v[i];
  } //JNVector

  /**
   * Create a vector from an array of doubles
   */
  public JNVector( double[] vinit )
  {
    length = vinit.length;
    v = new double[length];
    for ( int i = 0; i < length; i++ )
      v[i] = vinit[i];
  } //JNVector

  /**
   * Create a vector from an ArrayList of Double
   */
  public JNVector( ArrayList<Double> vinit )
  {
    // A null element fails when unboxed.
    length = vinit.size();
    v = new double[length];
    for ( int i = 0; i < length; i++ )
      v[i] = vinit.get( i );
  } //JNVector

  /**
   * Zero the vector - set all elements to 0
   */
  public void Zero()
  {
    for ( int i = 0; i < length; i++ )
      v[i] = 0;
  } //Zero

  /**
   * Scale the vector
   *
   * @param value
   */
  public void Scale( double value )
  {
    // This changes the vector in place, whereas Add and Subtract return new vectors.
    for ( int i = 0; i < length; i++ )
      v[i] *= value;
  } //Scale

  /**
   * Vector Add
   *
   * @param v2
   */
  public JNVector Add( JNVector v2 )
    throws Exception
  {
    // Sizes must match. Both operands are left unchanged.
    if ( length != v2.getSize() )
      throw new Exception( "Vectors to be added do not have the same dimensions" );

    JNVector p = new JNVector( length );
    for ( int i = 0; i < length; i++ )
      p.v[i] = v[i] + v2.v[i];
    return p;
  } //Add

  /**
   * Vector Subtract
   *
   * @param v2
   */
  public JNVector Subtract( JNVector v2 )
    throws Exception
  {
    if ( length != v2.getSize() )
      throw new Exception( "Vectors to be subtracted do not have the same dimensions" );

    JNVector p = new JNVector( length );
    for ( int i = 0; i < length; i++ )
      p.v[i] = v[i] - v2.v[i];
    return p;
  } //Subtract

  /**
   * Vector Dot
   *
   * @param v2
   */
  public double Dot( JNVector v2 )
    throws Exception
  {
    if ( length != v2.getSize() )
      throw new Exception( "Vectors to be multiplied do not have the same dimensions" );

    double sum = 0.0;
    for ( int i = 0; i < length; i++ )
      sum += v[i] * v2.v[i];
    return sum;
  } //Dot

  /**
   *
   * @return the length of the vector
   */
  public double getLength()
  {
    // This is the Euclidean norm, not the element count (see getSize). For example, (3, 4) gives
    // 5.
    double sum = 0.0;
    for ( int i = 0; i < length; i++ )
      sum += v[i] * v[i];
    return Math.sqrt( sum );
  } //getLength

  /**
   * @return the size of the vector
   */
  public int getSize()
  {
    return length;
  } //getSize

  /**
   * @return the string for output.
   */
  @Override
  public String toString()
  {
    // Display format
    StringBuffer mat = new StringBuffer();

    mat.append( "( " );
    for ( int i = 0; i < length; i++ )
      mat.append( JNUtilities.formatDouble( v[i] ) + " " );
    mat.append( ")" );

    return new String( mat );
  } //toString

  /**
   * Write out the array to an ArrayList
   *
   * @return the ArrayList of values.
   */
  public ArrayList<Double> toArray()
  {
    ArrayList<Double> va = new ArrayList<Double>( length );
    for ( int i = 0; i < length; i++ )
      va.add( v[i] );

    return va;
  } //toArray

  /**
   * Write out the array to an ArrayList and scale it.
   * @return the ArrayList of scaled values.
   */
  public ArrayList<Double> toArray( double scale )
  {
    ArrayList<Double> va = new ArrayList<Double>( length );
    // The stored values are not modified. Only the returned copies are scaled.
    for ( int i = 0; i < length; i++ )
      va.add( v[i]*scale );

    return va;
  } //toArray

}//JNVector
