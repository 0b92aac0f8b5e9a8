/*
 * Tests the PvUniqMain driver end to end by launching it in a separate JVM and checking its exit
 * code, stderr and output files. One test writes an LZO-compressed tab-separated log and checks
 * one reducer output line per key. The other test checks that a missing path and a non-numeric
 * outlist entry are both rejected.
 */
package bellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.hadoop.compression.lzo.LzopCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PvUniqMainTest{
	@Rule
	public TemporaryFolder tmp=new TemporaryFolder();

	private File err;

	// Starts the driver as the README does; it ends in System.exit, so it runs in a child JVM.
	private int run(String... args) throws Exception{
		// The child reuses this JVM's classpath and gets a codec setting naming LzopCodec ahead of
		// the caller's arguments.
		List<String> cmd=new ArrayList<String>(Arrays.asList("java","-cp",System.getProperty("java.class.path"),
				"bellaren.PvUniqMain","-D","io.compression.codecs="+LzopCodec.class.getName()));
		cmd.addAll(Arrays.asList(args));
		// A fresh file per run, so err always holds the latest run's stderr.
		err=tmp.newFile();
		// Both streams go to files, so the child cannot block on a full pipe; waitFor returns its
		// exit code.
		return new ProcessBuilder(cmd).redirectOutput(tmp.newFile()).redirectError(err).start().waitFor();
	}

	@Test
	public void writesEarliestAndLatestRecordOfEachKey() throws Exception{
		File in=tmp.newFolder("in");
		LzopCodec codec=new LzopCodec();
		codec.setConf(new Configuration());
		OutputStream os=codec.createOutputStream(new FileOutputStream(new File(in,"log.lzo")));
		// u1's records are out of time order, and u3 has three fields where fields_len is 4; u3 is
		// absent from the expected output.
		os.write(("u1\t2026-01-02 10:00:00\ta2\tb2\tx\n"
				+"u2\t2026-03-01 08:00:00\thttp://a/b#top\td\tx\n"
				+"u1\t2026-01-01 09:00:00\ta1\tb1\tx\n"
				+"u1\t2026-01-03 11:00:00\ta3\tb3\tx\n"
				+"u3\t2026-01-01 00:00:00\tshort\n").getBytes(StandardCharsets.UTF_8));
		os.close();
		File out=new File(tmp.getRoot(),"out");

		assertEquals(0,run("-D","fields_len=4","-D","key_pos=0","-D","outlist=2,3","-D","time_pos=1",
				"-D","reducer_num=1",in.getPath(),out.getPath()));
		// Each line holds the key, then the earliest record's time and fields 2 and 3, then the
		// latest record's. u2 has one record, so it fills both halves.
		assertEquals(Arrays.asList(
				"u1\t2026-01-01 09:00:00\ta1\tb1\t2026-01-03 11:00:00\ta3\tb3",
				"u2\t2026-03-01 08:00:00\thttp://a/b#top\td\t2026-03-01 08:00:00\thttp://a/b#top\td"),
				Files.readAllLines(new File(out,"part-r-00000").toPath(),StandardCharsets.UTF_8));
	}

	@Test
	public void refusesBadArguments() throws Exception{
		assertEquals(2,run("-D","outlist=2,3","only-one-path"));
		assertTrue(new String(Files.readAllBytes(err.toPath()),StandardCharsets.UTF_8).contains("Usage:"));

		File out=new File(tmp.getRoot(),"out");
		// The non-numeric "x" must fail before any output directory is created.
		assertNotEquals(0,run("-D","outlist=2,x",tmp.newFolder("in").getPath(),out.getPath()));
		assertFalse(out.exists());
	}
}
