package org.micromanager.api;

import java.util.concurrent.BlockingQueue;

/**
 * Stand-in for the host's image pipeline stage: a thread that calls process() for ever, reading
 * from the queue the host sets as its input and writing to the one it sets as its output.
 */
public abstract class DataProcessor<E> extends Thread
{
	private BlockingQueue<E> moInput;
	private BlockingQueue<E> moOutput;

	public DataProcessor()
	{
		setDaemon(true);
	} // end DataProcessor()

	protected abstract void process();

	@Override
	public void run()
	{
		while (true)
		{
			process();
		}
	} // end run()

	public void setInput(BlockingQueue<E> poInput)
	{
		moInput = poInput;
	} // end setInput()

	public void setOutput(BlockingQueue<E> poOutput)
	{
		moOutput = poOutput;
	} // end setOutput()

	// Waits for the next element
	protected E poll()
	{
		while (true)
		{
			try
			{
				return moInput.take();
			} catch (InterruptedException e)
			{
			}
		}
	} // end poll()

	// Hands an element on to the next stage
	protected void produce(E poElement)
	{
		moOutput.add(poElement);
	} // end produce()
} // end class DataProcessor
