/*
 * Runs a Hadoop MapReduce job that groups tab-separated log lines, read through
 * LzoTextInputFormat, by one field and keeps the earliest and latest record for each group.
 * Settings arrive as -D options on the command line, so GenericOptionsParser must fill the
 * Configuration before any of them is read. The settings are printed and outlist is parsed once
 * here, so a bad list stops the run before the job is submitted. PvUniqMapper and PvUniqReducer
 * then read the same keys from the job configuration.
 */
package bellaren;

import com.hadoop.mapreduce.LzoTextInputFormat;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.mapreduce.lib.output.TextOutputFormat;
import org.apache.hadoop.util.GenericOptionsParser;

/*
 	用来对日志去重，即随机抽取一条最早的和一条最晚的
 	所用配置从外部脚本读取即可，不适合写死
 */
public class PvUniqMain{
	public void DealRunEntity(String[] args) throws IOException,ClassNotFoundException,InterruptedException{
		Configuration conf=new Configuration();
		// Generic options such as -D key=value are taken into conf, and exactly two plain
		// arguments must remain: the input path and the output path.
		String[] otherArgs =new GenericOptionsParser(conf,args).getRemainingArgs();
		if(otherArgs.length != 2){
			System.err.println("Usage: wordcount <in> <out>");
			System.exit(2);
		}

		//日志总长度，即每行被\t分割出来的总数据
		System.out.println("[FIELDS_LEN]: "+conf.get("fields_len"));
		//需要根据某个字段进行去重
		System.out.println("[KEY_POS]: "+conf.get("key_pos"));
		//日志中按照此列表中的下标取字段
		System.out.println("[OUT_LIST]: "+conf.get("outlist"));
		//日志中的时间字段所在的下标 必须是时间格式的字符串 且不加时区
		System.out.println("[TIME_POS]: "+conf.get("time_pos"));
		System.out.println("[REDUCERNUM]: "+conf.get("reducer_num"));
		// The -1 limit keeps trailing empty items, so "3,5," yields an empty entry and parseInt
		// throws here. A missing outlist also fails at this point.
		String[] splits=conf.get("outlist").split(",",-1);
		System.out.println("[OUT LIST]:");
		for(String item:splits){
			System.out.println(Integer.parseInt(item));
		}
		Job job=new Job(conf,"deal_raw");
		job.setJarByClass(PvUniqMain.class);
		job.setOutputKeyClass(Text.class);
		job.setOutputValueClass(Text.class);
		job.setMapperClass(PvUniqMapper.class);
		job.setReducerClass(PvUniqReducer.class);
		job.setInputFormatClass(LzoTextInputFormat.class);
		job.setOutputFormatClass(TextOutputFormat.class);
		// When reducer_num is not set, the job uses 300 reduce tasks.
		int reduce_num=conf.getInt("reducer_num",300);
		job.setNumReduceTasks(reduce_num);
		FileInputFormat.addInputPath(job,new Path(otherArgs[0]));
		FileOutputFormat.setOutputPath(job,new Path(otherArgs[1]));
		// The process exit code is 0 only when the job succeeds, which lets a calling script check
		// the result.
		System.exit(job.waitForCompletion(true) ? 0:1);
	}

	public static void main(String[] args) throws IOException,ClassNotFoundException,InterruptedException{
		PvUniqMain driver=new PvUniqMain();
		driver.DealRunEntity(args);
	}
}
