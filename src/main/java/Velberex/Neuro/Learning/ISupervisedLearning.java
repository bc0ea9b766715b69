/*
 * Declares supervised training on one input and target pair or on a whole epoch, each returning a
 * double.
 */
package Velberex.Neuro.Learning;

public interface ISupervisedLearning
{
    double Run( double[] input, double[] desiredOutput );

    double RunEpoch( double[][] inputs, double[][] desiredOutputs );
}
