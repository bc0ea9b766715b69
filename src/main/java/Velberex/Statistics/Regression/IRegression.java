/*
 * Declares a regression evaluated at one point or at an array of points, plus its coefficient of
 * determination and text form.
 */
package Velberex.Statistics.Regression;

public interface IRegression
{
    double Regression( double x );

    double[] Regression( double[] x );

    double CoefficientOfDetermination();

    String toString();

}
