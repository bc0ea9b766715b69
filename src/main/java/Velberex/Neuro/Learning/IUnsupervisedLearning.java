/*
 * Declares unsupervised training on one input or on a whole epoch of inputs, each returning a
 * double.
 */
package Velberex.Neuro.Learning;

public interface IUnsupervisedLearning
{
    double Run( double[] input );

    double RunEpoch( double[][] inputs );
}
