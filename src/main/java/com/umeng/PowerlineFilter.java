/*
 * Second-order recursive filter applied to one integer sample at a time. The constructor chooses
 * coefficient sets for 50 and 60. filter keeps the two previous inputs and outputs between calls,
 * so one instance must serve exactly one signal, fed in order.
 */
package com.umeng;

public final class PowerlineFilter {

	/** 通道号 */
	private int channel;
	
	/** 频率 */
	private int frequency;
	
	private int[] inputHistory = new int[2];
	
	private double[] outputHistory = new double[2];
	
	private double[] numerator = new double[3];
	
	private double[] denominator = new double[3];
	
	public PowerlineFilter(int channel, int frequency) {
		this.channel = channel;
		this.frequency = frequency;
		
		// Any other frequency leaves every coefficient at zero, so filter then returns 0 for each
		// sample.
		if (50 == frequency) {
			this.numerator[0] = 0.975535124746276D;
			this.numerator[1] = 1.57844898905884D;
			this.numerator[2] = 0.975535124746276D;
			
			this.denominator[0] = 1.0D;
			this.denominator[1] = 1.57844898905884D;
			this.denominator[2] = 0.951070249492551D;
		} else if (60 == frequency) {
			this.numerator[0] = 0.975535124746276D;
			this.numerator[1] = 1.93568547781887D;
			this.numerator[2] = 0.975535124746276D;
			
			this.denominator[0] = 1.0D;
			this.denominator[1] = 1.93568547781887D;
			this.denominator[2] = 0.951070249492551D;
		}
		
		for (int i=0; i<2; i++) {
			this.inputHistory[i] = 0;
			this.outputHistory[i] = 0.0D;
		}
	}
	
	public int filter(int sample) {
		double numerator = (this.numerator[0] * sample) +
						   (this.numerator[1] * this.inputHistory[0]) +
						   (this.numerator[2] * this.inputHistory[1]);

		double result = numerator
				- (this.denominator[1] * this.outputHistory[0])
				- (this.denominator[2] * this.outputHistory[1]);
		
		this.inputHistory[1] = this.inputHistory[0];
		this.inputHistory[0] = sample;

		this.outputHistory[1] = this.outputHistory[0];
		this.outputHistory[0] = result;

		// The cast truncates toward zero: with empty history at 50, a first sample of 1000 gives
		// 975.535... and returns 975.
		return (int) result;
	}
}
