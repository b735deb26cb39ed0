package sps.xd.docdesign.importer.sip;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * 
 * This is a simple class which converts Excel to CSV. The default output
 * format is UTF-8 but can be set to Unicode on output to handle special
 * cases. It works for Excel Workbook *.xls files, not for *.xlsx files.
 * 
 */

public class FileConverter implements SipFields
{

	/**
	 * Converts excel file to csv file in the same file
	 * location with same name and "csv" extension
	 * 
	 * @param xlsxFile - file to convert to csv
	 */
	public String convertFromExcelToCSV (String xlsxFile)
	{
		return convertFromExcelToCSV (xlsxFile, null);
	}
	
	/**
	 * Converts excel file to csv file in the same file
	 * location with same name and "csv" extension
	 * 
	 * @param xlsxFile - file to convert to csv
	 * @param encoding - specifies encoding of the file,
	 *                   if null value is passed UTF-8 will be used
	 */
	public String convertFromExcelToCSV (String xlsxFile, String encoding)
	{
		// Output sits beside the input with its extension replaced: "dir/m.xls" gives "dir/m.csv".
		// With no separator, the path is "". With no dot, the name becomes just "csv".
		int lastSlashIndex = xlsxFile.lastIndexOf(File.separator);
		String fileXlsName = xlsxFile.substring(lastSlashIndex + 1);
		String filePath = xlsxFile.substring(0, lastSlashIndex + 1);
		int lastDotIndex = fileXlsName.lastIndexOf(".");
		String fileCsvName = fileXlsName.substring(0, lastDotIndex + 1) + "csv";
		
		return convertFromExcelToCSV (xlsxFile, filePath + fileCsvName, encoding);
	}
	
	/**
	 * Converts excel file specified by xlsxFile to csv file specified by csvFile
	 * 
	 * @param xlsxFile - file to convert to csv
	 * @param csvFile - resulted file
	 * @param encoding - specifies encoding of the file,
	 *                   if null value is passed UTF-8 will be used
	 */
	public String convertFromExcelToCSV (String xlsxFile, String csvFile, String encoding)
	{
		try
		{
			FileInputStream fin = new FileInputStream(xlsxFile);
			POIFSFileSystem fs = new POIFSFileSystem(fin);
			HSSFWorkbook workBook = new HSSFWorkbook(fs);
			FileOutputStream fout = new FileOutputStream (csvFile);
			try
			{
				convertFromExcelToCSV (workBook, fout, encoding);
			}
			finally
			{
				fout.close();
			}
		}
		catch (IOException e)
		{
			LogUtil.err (e + "");
			throw new IllegalStateException ("Could not convert " + xlsxFile + " to CSV", e);
		}		

		return csvFile;
	}
	
	/**
	 * finds the sheet that contains a "DIAGRAM" cell
	 * @param workbook - Excel workbook
	 */
	private int getSheetNumber(Workbook workbook)
	{
		for (int sheetid = 0; sheetid < workbook.getNumberOfSheets(); sheetid++)
		{
			Sheet sheet = workbook.getSheetAt(sheetid);
			
			for(int rowid = 0; rowid <= sheet.getLastRowNum(); rowid++)
			{
				Row row = sheet.getRow(rowid);
				if (row == null)
				{
					continue;
				}
				
				for (int cellid = 0; cellid < row.getLastCellNum(); cellid++)
				{
					Cell cell = row.getCell(cellid);
					if (cell == null || cell.getCellType() != Cell.CELL_TYPE_STRING)
					{
						continue;
					}
					
					try
					{
						String content = cell.getStringCellValue().toUpperCase();
						
						if(content.contains("DIAGRAM"))
						{
							return sheetid;
						}
					}
					catch (IllegalStateException e)
					{
						throw new IllegalStateException ("Expected string value in " + Util. getReference(cell),e);
					}
				}
			}
		}
		
		return -1;
	}

	/**
	 * Converts the XLS sheet containing "DIAGRAM" to CSV
	 */
	private void convertFromExcelToCSV (Workbook workBook, OutputStream out, String encoding) throws IOException 
	{
		OutputStreamWriter osw;

		// Default encoding is UTF-8; Unicode Big Endian is kept to handle special characters
		if (encoding == null || !encoding.equals("UnicodeBig"))
		{
			encoding = "UTF8";
		}
		
		try
		{
			osw = new OutputStreamWriter(out, encoding);
			BufferedWriter bw = new BufferedWriter(osw);

			if (workBook.getNumberOfSheets() > 0)
			{
				// maxCells remembers the width of the last row that had cells. A row reporting no
				// cells gets maxCells - 1 commas, so the column count stays the same.
				short maxCells = 0;
				
				int sheetid = getSheetNumber(workBook);
				
				// When no sheet qualifies, the CSV file is still created, but empty.
				if (sheetid != -1)
				{
					Sheet sheet = workBook.getSheetAt(sheetid);
					
					for(int rowid = 0; rowid <= sheet.getLastRowNum(); rowid++)
					{
						Row row = sheet.getRow(rowid);
						if (row != null)
						{
							boolean firstCell = true;
							for (int cellid = 0; cellid < row.getLastCellNum(); cellid++)
							{
								if (!firstCell)
								{
									bw.write(',');
								}
								else
								{
									firstCell = false;
								}
								
								String cellValue = "";
								System.out.println (cellid);
								Cell cell = row.getCell(cellid);
								// Only string and numeric cells keep a value; other types become
								// "". Numbers go through String.valueOf(double), so 5 is written
								// as "5.0".
								if (cell != null && cell.getCellType() == Cell.CELL_TYPE_STRING)
								{
									cellValue = row.getCell(cellid).getStringCellValue();
								}
								else if (cell != null && cell.getCellType() == Cell.CELL_TYPE_NUMERIC)
								{
									cellValue = String.valueOf(row.getCell(cellid).getNumericCellValue());
								}
								
								// Quotes, commas and newlines are removed so that no CSV quoting
								// is needed: "a,b" becomes "ab".
								cellValue = cellValue.replaceAll("\"", "").replaceAll(",", "").replaceAll("\n", "");
								
								bw.write(cellValue);
							}
							
							if (row.getLastCellNum() > 0)
							{
								maxCells = row.getLastCellNum();
							}
							else
							{
								for (int i = 0; i < maxCells - 1; i++)
								{
									bw.write(',');
								}
							}
							bw.newLine();
						}
					}
				}
			}

			bw.flush();
			bw.close();

		}
		catch (UnsupportedEncodingException e)
		{
			LogUtil.err (e.toString());
			e.printStackTrace();
		}
		catch (IOException e)
		{
			LogUtil.err (e.toString());
			e.printStackTrace();
			throw e;
		}
	}


	

}
